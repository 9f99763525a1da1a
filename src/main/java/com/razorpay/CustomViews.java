/*
 * Builds the Android view that shows a list of apps to choose from, either as a vertical list or
 * as a four-column grid, each on a card background. The entry point picks the layout from the grid
 * flag and the list size, and both builders pass their container to one shared helper that
 * inflates an element per app, fills in its icon and name, and attaches the caller's click
 * listener. Each element carries its app's package name as its tag, so that one listener can tell
 * which app was tapped. The helper reorders the caller's list in place, so the list passed in has
 * a different order after a call.
 */
package com.razorpay;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

class CustomViews {
    /**
     * Same as the six-argument form with no header text.
     */
    static View getViewToDisplayAppList(Context context, ArrayList<ApplicationDetails> appList, boolean gridLayout, int widthOfView, View.OnClickListener onClickListener) {
        return getViewToDisplayAppList(context, appList, gridLayout, widthOfView, onClickListener, null);
    }

    /**
     * Returns null for a null or empty list. A single app always gets the list layout even when a
     * grid is asked for, and the header text is used only by the list layout.
     */
    static View getViewToDisplayAppList(Context context, ArrayList<ApplicationDetails> appList, boolean gridLayout, int widthOfView, View.OnClickListener onClickListener, String headerText) {
        if (appList == null || appList.size() == 0) {
            return null;
        }
        if (!gridLayout || appList.size() == 1) {
            return getLinearLayout(context, appList, widthOfView, onClickListener, headerText);
        }
        return getGridLayout(context, appList, widthOfView, onClickListener);
    }

    /**
     * Lays the apps out in four equal columns whose width comes from the width passed in minus
     * both side margins.
     */
    private static View getGridLayout(Context context, ArrayList<ApplicationDetails> appList, int widthOfView, View.OnClickListener onClickListener) {
        GridLayout grid = new GridLayout(context);
        grid.setColumnCount(4);
        int sideMargin = BaseUtils.dpToPixels(context, 12);
        int topMargin = BaseUtils.dpToPixels(context, 16);
        int bottomMargin = BaseUtils.dpToPixels(context, 6);
        GridLayout.LayoutParams params = new GridLayout.LayoutParams();
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.setMargins(sideMargin, topMargin, sideMargin, bottomMargin);
        grid.setLayoutParams(params);
        // Cells fill row by row across the 4 columns.
        grid.setOrientation(GridLayout.HORIZONTAL);
        grid.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.razorpay_card));
        // Both side margins come off before dividing by four: with a width of 1080 px and a 36 px
        // margin, each cell is (1080 - 36 - 36) / 4 = 252 px wide.
        float widthOfImageView = ((float) (widthOfView - sideMargin) - sideMargin) / 4.0f;
        RelativeLayout.LayoutParams elementParams = new RelativeLayout.LayoutParams((int) widthOfImageView, ViewGroup.LayoutParams.WRAP_CONTENT);
        elementParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        // The same parameters object is applied to every cell, centering each element horizontally
        // at the computed width.
        addElementsToView(grid, R.layout.apps_display_grid_element, context, appList, widthOfView, onClickListener, elementParams);
        return grid;
    }

    /**
     * Stacks the apps vertically on a card with 12 dp side and top margins and a 6 dp bottom
     * margin; no per-element layout parameters are passed.
     */
    private static View getLinearLayout(Context context, ArrayList<ApplicationDetails> appList, int widthOfView, View.OnClickListener onClickListener, String headerText) {
        LinearLayout layout = new LinearLayout(context);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        int distanceFromEdge = BaseUtils.dpToPixels(context, 12);
        params.setMargins(distanceFromEdge, BaseUtils.dpToPixels(context, 12), distanceFromEdge, BaseUtils.dpToPixels(context, 6));
        layout.setLayoutParams(params);
        // The optional header sits above the app rows.
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.razorpay_card));
        // A null or empty header adds no heading view.
        if (!(headerText == null || headerText.length() == 0)) {
            View headerContainer = LayoutInflater.from(context).inflate(R.layout.app_display_list_heading_tv, null);
            ((TextView) headerContainer.findViewById(R.id.text_view)).setText(headerText);
            layout.addView(headerContainer);
        }
        addElementsToView(layout, R.layout.apps_display_list_element, context, appList, widthOfView, onClickListener, null);
        return layout;
    }

    /**
     * Inflates one element per app from the given layout and adds it to the container.
     */
    private static void addElementsToView(ViewGroup layout, int layoutSelector, Context context, ArrayList<ApplicationDetails> appList, int widthOfView, View.OnClickListener onClickListener, ViewGroup.LayoutParams params) {
        // The size is read before the reordering, which removes and re-adds the same entries and
        // so leaves it unchanged.
        int numberOfElements = appList.size();
        LayoutInflater inflater = LayoutInflater.from(context);
        // Move apps without an icon to the end of the list
        ArrayList<ApplicationDetails> arrayToBeRearranged = new ArrayList<>();
        int counter = 0;
        // The index advances only when nothing was removed, because a removal shifts the next
        // entry into the current slot; apps without an icon keep their relative order at the end.
        while (counter < appList.size()) {
            ApplicationDetails appDetails = appList.get(counter);
            if (appDetails.getIconBase64() == null) {
                arrayToBeRearranged.add(appDetails);
                appList.remove(counter);
            } else {
                counter++;
            }
        }
        appList.addAll(arrayToBeRearranged);
        for (int i = 0; i < numberOfElements; i++) {
            ApplicationDetails details = appList.get(i);
            if (details != null) {
                String name = details.getAppName();
                String icon = details.getIconBase64();
                String packageName = details.getPackageName();
                View appImage = inflater.inflate(layoutSelector, null);
                ImageView imageView = appImage.findViewById(R.id.app_logo);
                TextView textView = appImage.findViewById(R.id.app_name);
                // Apps missing a name or package name are left out.
                if (!(name == null || packageName == null)) {
                    if (icon != null) {
                        // Everything up to the first comma is dropped, so a data URI prefix such
                        // as "data:image/png;base64," is skipped; with no comma, indexOf gives -1
                        // and the whole string is decoded.
                        byte[] iconBytes = Base64.decode(icon.substring(icon.indexOf(",") + 1), Base64.DEFAULT);
                        Bitmap bitmap = BitmapFactory.decodeByteArray(iconBytes, 0, iconBytes.length);
                        // An icon that is present but not a decodable image drops the whole
                        // element, while an app with no icon still appears with only its name.
                        if (bitmap == null) {
                            continue;
                        }
                        imageView.setImageBitmap(bitmap);
                    }
                    textView.setText(name);
                    appImage.setTag(packageName);
                    appImage.setClickable(true);
                    appImage.setOnClickListener(onClickListener);
                    if (params != null) {
                        appImage.setLayoutParams(params);
                    }
                    // Resolves the theme's selectable background for touch feedback; the
                    // TypedArray is recycled once the resource id has been read.
                    TypedArray ta = context.obtainStyledAttributes(new int[]{android.R.attr.selectableItemBackground});
                    appImage.setBackgroundResource(ta.getResourceId(0, 0));
                    ta.recycle();
                    layout.addView(appImage);
                }
            }
        }
    }
}
