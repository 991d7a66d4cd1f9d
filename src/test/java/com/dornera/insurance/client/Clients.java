/*
 * Static helpers shared by the client tests: seeding records through TestSupport.post, and driving
 * Robolectric screens. Seeding calls return the new record's id, uid for add and usid for visit,
 * and the screen helpers take those ids as extras. list, search, tap and rows wait for loaded rows
 * and then match them by display name, using the name mapping for the app's row types.
 */
package com.dornera.insurance.client;

import static com.dornera.insurance.TestSupport.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dornera.insurance.R;
import com.dornera.insurance.TestSupport;
import com.dornera.insurance.moder.Client;
import com.dornera.insurance.moder.ClientType;
import com.dornera.insurance.moder.FamilyClientModel;
import com.dornera.insurance.widght.WheelPicker;
import com.google.gson.JsonObject;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Clients stored at the stand-in, and what a user does on the screens. */
final class Clients {
    /** Adds a client of the agent (name, then field, value pairs) and answers its uid. */
    static String add(String smid, String name, String... fields) throws Exception {
        // Prefixes smid and name to the field pairs: add(smid, "王五", "mobile", "13900000002")
        // posts six items and returns the "data" string as the uid.
        String[] params = new String[fields.length + 4];
        System.arraycopy(new String[]{"smid", smid, "name", name}, 0, params, 0, 4);
        System.arraycopy(fields, 0, params, 4, fields.length);
        return TestSupport.post("users/add/customers.json", params).get("data").getAsString();
    }

    /**
     * Records a visit at a fixed latitude of 39.90 with the given longitude, and returns its usid.
     */
    static String visit(String smid, String longitude) throws Exception {
        return TestSupport.post("users/signed.json", "smid", smid, "longitude", longitude, "latitude", "39.90")
                .getAsJsonObject("data").get("usid").getAsString();
    }

    static <T extends Activity> T start(Class<T> screen, Intent intent) {
        // setup() takes the screen through create, start and resume, so its first load has already
        // begun.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /**
     * Returns the next intent that the screen started, or null when it started none, and removes
     * it from the queue, so each call reads a new one.
     */
    static Intent next(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    /**
     * Joins the named fields with single spaces; the leading space is cut off, so at least one
     * field must be given.
     */
    static String values(JsonObject record, String... fields) {
        String values = "";
        for (String field : fields) {
            values += " " + record.get(field).getAsString();
        }
        return values.substring(1);
    }

    static void finished(Activity activity) {
        // Screens close after a server reply, so this waits instead of asserting at once.
        waitFor("finish", activity::isFinishing);
    }

    /**
     * Date popups have no wheel_picker, so for them only the confirm button is pressed, which
     * keeps the wheel's current value.
     */
    static void pick(Activity activity, int id, int row) {
        click(activity, id);
        View view = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        if (view.findViewById(R.id.wheel_picker) != null) {
            ((WheelPicker) view.findViewById(R.id.wheel_picker)).setSelectedItemPosition(row);
        }
        view.findViewById(R.id.wheel_confirm).performClick();
    }

    static ListView list(Activity activity, int id, final int rows) {
        final ListView list = (ListView) activity.findViewById(id);
        // Waits for an exact count, which also proves that the load is complete.
        waitFor("the list", () -> list.getCount() == rows);
        return list;
    }

    static ListView search(Activity activity, String term, int rows) {
        type(activity, R.id.id_search, term);
        // Focuses the search field and sends Enter, which is what starts the search here.
        shadowOf(activity).setCurrentFocus(activity.findViewById(R.id.id_search));
        activity.findViewById(R.id.id_search).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        return list(activity, R.id.list_view, rows);
    }

    /**
     * Clicks the first row whose display name matches, and fails the test if no row does.
     */
    static void tap(ListView list, String name) {
        for (int i = 0; i < list.getCount(); i++) {
            if (name.equals(name(list.getItemAtPosition(i)))) {
                list.performItemClick(null, i, i);
                return;
            }
        }
        throw new AssertionError("no row " + name);
    }

    /**
     * Maps Client, FamilyClientModel and ClientType rows to their names; any other item is
     * returned as is.
     */
    private static Object name(Object item) {
        return item instanceof Client ? ((Client) item).getName() : item instanceof FamilyClientModel
                ? ((FamilyClientModel) item).getName() : item instanceof ClientType ? ((ClientType) item).getTypeName() : item;
    }

    static String rows(ListView list) {
        StringBuilder rows = new StringBuilder();
        // Starts after the header views, so pull headers never appear in the result.
        for (int i = list.getHeaderViewsCount(); i < list.getCount(); i++) {
            rows.append(rows.length() > 0 ? " " : "").append(name(list.getItemAtPosition(i)));
        }
        return rows.toString();
    }
}
