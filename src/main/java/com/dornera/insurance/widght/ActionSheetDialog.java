/*
 * Builds a bottom sheet in steps that must run in order. builder() inflates the layout and creates
 * the Dialog. setTitle and addSheetItem then configure it. show() turns the collected items into
 * rows and displays the sheet. Items are kept as SheetItem records until show, so the rows are
 * rebuilt from the list on every show.
 */
package com.dornera.insurance.widght;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dornera.insurance.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A sheet at the bottom of the screen: an optional title, a list of coloured items and a cancel
 * button. Tapping an item closes the sheet and tells its listener the item's number, counted
 * from 1.
 */
public class ActionSheetDialog {

    public enum SheetItemColor {
        /**
         * Each constant carries a colour resource id, which is resolved to an actual colour only
         * when the rows are built.
         */
        Blue(R.color.widget_blue), Red(R.color.widget_red);

        private final int colorRes;

        SheetItemColor(int colorRes) {
            this.colorRes = colorRes;
        }
    }

    public interface OnSheetItemClickListener {
        void onClick(int which);
    }

    private static class SheetItem {
        String name;
        SheetItemColor color;
        OnSheetItemClickListener itemClickListener;

        SheetItem(String name, SheetItemColor color, OnSheetItemClickListener itemClickListener) {
            this.name = name;
            this.color = color;
            this.itemClickListener = itemClickListener;
        }
    }

    private Context context;
    private Dialog dialog;
    private TextView txtTitle;
    private LinearLayout lLayoutContent;
    /**
     * Items are kept in insertion order; an item's position here plus one is the number its
     * listener receives.
     */
    private List<SheetItem> sheetItemList = new ArrayList<>();

    public ActionSheetDialog(Context context) {
        this.context = context;
    }

    /**
     * Must run before setTitle, addSheetItem's rows or show, because txtTitle, lLayoutContent and
     * dialog stay null until it does.
     */
    public ActionSheetDialog builder() {
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_action_sheet, null);
        txtTitle = (TextView) view.findViewById(R.id.action_sheet_title);
        lLayoutContent = (LinearLayout) view.findViewById(R.id.action_sheet_items);
        view.findViewById(R.id.action_sheet_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel only dismisses the sheet; no item listener is told.
                dialog.dismiss();
            }
        });
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(view);
        Window window = dialog.getWindow();
        // A transparent window background lets the layout's own drawing show. Bottom gravity and
        // full width place the sheet across the foot of the screen.
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        return this;
    }

    public ActionSheetDialog setTitle(String title) {
        // Making the title visible also makes setSheetItems draw a divider above the first item.
        txtTitle.setText(title);
        txtTitle.setVisibility(View.VISIBLE);
        return this;
    }

    public ActionSheetDialog addSheetItem(String strItem, SheetItemColor color, OnSheetItemClickListener listener) {
        sheetItemList.add(new SheetItem(strItem, color, listener));
        return this;
    }

    private void setSheetItems() {
        // Clearing first keeps a repeated show from duplicating the rows.
        lLayoutContent.removeAllViews();
        // 48dp converted to pixels; at a density of 2.0 each row is 96px tall.
        int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48,
                context.getResources().getDisplayMetrics());
        TypedValue pressedBackground = new TypedValue();
        // Looks up the theme's selectable background, whose resourceId becomes each row's
        // pressed-state background.
        context.getTheme().resolveAttribute(android.R.attr.selectableItemBackground, pressedBackground, true);
        for (int i = 0; i < sheetItemList.size(); i++) {
            // A final copy, so each click listener captures its own row number: the first item
            // reports 1 and the third reports 3.
            final int index = i + 1;
            final SheetItem sheetItem = sheetItemList.get(i);
            // A 1px divider goes between rows, and above the first row only when a title is shown.
            // With no title and two items there is a single divider.
            if (i > 0 || txtTitle.getVisibility() == View.VISIBLE) {
                View line = new View(context);
                line.setBackgroundColor(context.getResources().getColor(R.color.widget_line));
                lLayoutContent.addView(line, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
            }
            TextView textView = new TextView(context);
            textView.setText(sheetItem.name);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            textView.setGravity(Gravity.CENTER);
            textView.setBackgroundResource(pressedBackground.resourceId);
            textView.setTextColor(context.getResources().getColor(
                    (sheetItem.color == null ? SheetItemColor.Blue : sheetItem.color).colorRes));
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The sheet is dismissed before the listener runs.
                    dialog.dismiss();
                    if (sheetItem.itemClickListener != null) {
                        sheetItem.itemClickListener.onClick(index);
                    }
                }
            });
            lLayoutContent.addView(textView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        }
    }

    public void show() {
        setSheetItems();
        dialog.show();
    }
}
