/*
 * Scales a view tree to the current screen. Padding, explicit width and height, and margins are
 * multiplied by the screen width in pixels divided by 480. The constructor reads the display
 * metrics once. resetViewWithScale then applies resetView to each view and recurses into ViewGroup
 * children, which it reads through reflection from ViewGroup's private mChildren field. Each call
 * scales the current values again, so running it twice on the same tree compounds the scale.
 */
package com.fennolor.sdk.plugin.floatView;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;

import java.lang.reflect.Field;
import java.math.BigDecimal;

public class SizeUtils
{
    private DisplayMetrics displayMetrics;
    private boolean init;
    public int sysWidth;
    public int sysHeight;
    /**
     * Reference width in pixels; a screen 1080 pixels wide gives screenWidthScale 2.25.
     */
    private final float referenceWidth = 480;
    public float screenHeightScale;
    public float screenWidthScale;
    public SizeUtils(Activity activity)
    {
        this.init(activity);
    }
    private void init(Activity activity)
    {
        this.init = false;
        displayMetrics = activity.getResources().getDisplayMetrics();
        sysWidth = displayMetrics.widthPixels;
        sysHeight = displayMetrics.heightPixels;
        screenHeightScale = sysHeight/referenceWidth;
        screenWidthScale = sysWidth/referenceWidth;
    }

    /**
     * Null entries in the reflected children array end the recursion here.
     */
    public void resetViewWithScale(View view)
    {
        if(view == null){
            return;
        }
        if(!init){
            init = true;
        }
        resetView(view);
        if (view instanceof ViewGroup)
        {
            ViewGroup viewgroup = (ViewGroup) view;
            View[] children = null;
            try
            {
                // If reflection fails, the exception is printed and children stays null, so only
                // this view is scaled and its descendants keep their sizes.
                Field childrenField = ViewGroup.class.getDeclaredField("mChildren");
                childrenField.setAccessible(true);
                children = (View[]) childrenField.get(viewgroup);
            }
            catch (SecurityException e)
            {
                e.printStackTrace();
            }
            catch (NoSuchFieldException e)
            {
                e.printStackTrace();
            }
            catch (IllegalArgumentException e)
            {
                e.printStackTrace();
            }
            catch (IllegalAccessException e)
            {
                e.printStackTrace();
            }
            if(null != children){
                for (View ch : children)
                {
                    resetViewWithScale(ch);
                }
            }
        }
    }

    /**
     * Rounds half away from zero through BigDecimal: 22.5 becomes 23 and -2.5 becomes -3. Zero and
     * negative values are rounded the same way.
     */
    public int convertFloatToInt(float floatNumber)
    {
        BigDecimal bigDecimal = new BigDecimal(floatNumber);
        // (0, 1] 返回1，其余四舍五入
        if(floatNumber > 0 && floatNumber <= 1){
            return 1;
        }else{
            return bigDecimal.setScale(0, BigDecimal.ROUND_HALF_UP).intValue();
        }
    }

    private void resetView(View view)
    {
        // All four paddings use the width scale. Products strictly between 0 and 0.5 become 1, so
        // a nonzero padding never rounds away; at scale 2.25, padding 10 becomes 23.
        int paddingLeft = (view.getPaddingLeft() * screenWidthScale) > 0
                && (view.getPaddingLeft() * screenWidthScale) < 0.5 ? 1
                : convertFloatToInt(view.getPaddingLeft() * screenWidthScale);
        int paddingRight = (view.getPaddingRight() * screenWidthScale) > 0
                && (view.getPaddingRight() * screenWidthScale) < 0.5 ? 1
                : convertFloatToInt(view.getPaddingRight() * screenWidthScale);
        int paddingTop = (view.getPaddingTop() * screenWidthScale) > 0
                && (view.getPaddingTop() * screenWidthScale) < 0.5 ? 1
                : convertFloatToInt(view.getPaddingTop() * screenWidthScale);
        int paddingBottom = (view.getPaddingBottom() * screenWidthScale) > 0
                && (view.getPaddingBottom() * screenWidthScale) < 0.5 ? 1
                : convertFloatToInt(view.getPaddingBottom() * screenWidthScale);
        view.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);

        //不同的类型的父布局这里的LayoutParams类型跟着变化
        //比如：父布局是 LinearLayout,这里就是 LinearLayout.LayoutParams;父布局是 FrameLayout：这里就是FrameLayout.LayoutParams；当然也可以是 ViewGroup.LayoutParams
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params == null) {
            return;
        }
        // Only explicit sizes are scaled: MATCH_PARENT and WRAP_CONTENT are negative, and 0 stays
        // 0. Height also uses the width scale, which keeps the aspect ratio: 100 x 40 at scale
        // 2.25 becomes 225 x 90.
        if (params.width > 0)
        {
            params.width = convertFloatToInt(params.width * screenWidthScale);
        }
        if (params.height > 0)
        {
            params.height = convertFloatToInt(params.height * screenWidthScale);
        }
        // Margins are scaled only when the parent supplies MarginLayoutParams, using the same rule
        // as padding.
        if (params instanceof ViewGroup.MarginLayoutParams)
        {
            ((ViewGroup.MarginLayoutParams) params).leftMargin = (((ViewGroup.MarginLayoutParams) params).leftMargin * screenWidthScale) > 0
                    && (((ViewGroup.MarginLayoutParams) params).leftMargin * screenWidthScale) < 0.5 ? 1
                    : convertFloatToInt(((ViewGroup.MarginLayoutParams) params).leftMargin * screenWidthScale);
            ((ViewGroup.MarginLayoutParams) params).rightMargin = (((ViewGroup.MarginLayoutParams) params).rightMargin * screenWidthScale) > 0
                    && (((ViewGroup.MarginLayoutParams) params).rightMargin * screenWidthScale) < 0.5 ? 1
                    : convertFloatToInt(((ViewGroup.MarginLayoutParams) params).rightMargin * screenWidthScale);
            ((ViewGroup.MarginLayoutParams) params).topMargin = (((ViewGroup.MarginLayoutParams) params).topMargin * screenWidthScale) > 0
                    && (((ViewGroup.MarginLayoutParams) params).topMargin * screenWidthScale) < 0.5 ? 1
                    : convertFloatToInt(((ViewGroup.MarginLayoutParams) params).topMargin * screenWidthScale);
            ((ViewGroup.MarginLayoutParams) params).bottomMargin = (((ViewGroup.MarginLayoutParams) params).bottomMargin * screenWidthScale) > 0
                    && (((ViewGroup.MarginLayoutParams) params).bottomMargin * screenWidthScale) < 0.5 ? 1
                    : convertFloatToInt(((ViewGroup.MarginLayoutParams) params).bottomMargin * screenWidthScale);

        }
    }
}
