/*
 * Loads the whole area tree from an asset file once, in the constructor, and then chains three
 * wheels. Choosing a province refills the cities, and every refill of the cities refills the
 * districts. getItems reads the three current positions back as a single string joined by
 * Constant.WHEEL_SEPARATOR.
 */
package com.dornera.insurance.widght;

import android.app.Activity;

import com.dornera.insurance.R;
import com.dornera.insurance.util.Constant;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Province, city and district wheels, filled from assets/area.json:
 * [{"name": province, "city": [{"name": city, "area": [district, ...]}, ...]}, ...].
 * Confirm answers "province&lt;!&lt;!&gt;!&gt;city&lt;!&lt;!&gt;!&gt;district".
 */
public class AreaWheelPopupWindow extends WheelPopupWindow {

    private WheelPicker provinceWheel, cityWheel, districtWheel;
    /**
     * Starts empty, so an unreadable file leaves the wheels empty rather than making provinces
     * null.
     */
    private JSONArray provinces = new JSONArray();

    public AreaWheelPopupWindow(Activity activity) {
        super(activity, R.layout.popup_area_wheel);
        provinceWheel = (WheelPicker) getContentView().findViewById(R.id.wheel_province);
        cityWheel = (WheelPicker) getContentView().findViewById(R.id.wheel_city);
        districtWheel = (WheelPicker) getContentView().findViewById(R.id.wheel_district);
        try {
            InputStream in = activity.getAssets().open("area.json");
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // Copies the stream into memory in 4KB chunks and decodes it as UTF-8 in one go, so
            // multi-byte characters split across chunks stay whole.
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            in.close();
            provinces = new JSONArray(out.toString("UTF-8"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        List<String> names = new ArrayList<>();
        for (int i = 0; i < provinces.length(); i++) {
            names.add(provinces.optJSONObject(i).optString("name"));
        }
        provinceWheel.setData(names);
        // Every change of province rebuilds the cities and, through updateCities, the districts.
        provinceWheel.setOnItemSelectedListener(new WheelPicker.OnItemSelectedListener() {
            @Override
            public void onItemSelected(WheelPicker picker, int position) {
                updateCities();
            }
        });
        cityWheel.setOnItemSelectedListener(new WheelPicker.OnItemSelectedListener() {
            @Override
            public void onItemSelected(WheelPicker picker, int position) {
                updateDistricts();
            }
        });
        // Fills the cities and districts for the initial province position before any selection is
        // made.
        updateCities();
    }

    private JSONArray getCities() {
        JSONObject province = provinces.optJSONObject(provinceWheel.getCurrentItemPosition());
        // With no province at the current position, this returns an empty array and both lower
        // wheels get no entries.
        return province == null ? new JSONArray() : province.optJSONArray("city");
    }

    private void updateCities() {
        JSONArray cities = getCities();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < cities.length(); i++) {
            names.add(cities.optJSONObject(i).optString("name"));
        }
        cityWheel.setData(names);
        updateDistricts();
    }

    private void updateDistricts() {
        // optJSONObject gives null for a position past the end, so a province with no cities
        // leaves the district wheel empty.
        JSONObject city = getCities().optJSONObject(cityWheel.getCurrentItemPosition());
        JSONArray districts = city == null ? new JSONArray() : city.optJSONArray("area");
        List<String> names = new ArrayList<>();
        for (int i = 0; i < districts.length(); i++) {
            names.add(districts.optString(i));
        }
        districtWheel.setData(names);
    }

    @Override
    protected String[] getItems() {
        // Returns null when there is no district, for example when the file failed to load, so no
        // partial answer is produced.
        if (districtWheel.getData().isEmpty()) {
            return null;
        }
        // With positions 0, 1 and 2, this joins province 0's name, that province's city 1 and that
        // city's district 2.
        return new String[]{provinceWheel.getData().get(provinceWheel.getCurrentItemPosition())
                + Constant.WHEEL_SEPARATOR + cityWheel.getData().get(cityWheel.getCurrentItemPosition())
                + Constant.WHEEL_SEPARATOR + districtWheel.getData().get(districtWheel.getCurrentItemPosition())};
    }
}
