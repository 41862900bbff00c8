/*
 * Keeps a process-wide list of platform names to hide and applies it to login buttons. getHideIds
 * turns each known name into a slot index, shifted by one in landscape, and then into view ids
 * taken in pairs from the given list. setSupportPlatformByServer uses those ids to hide views and
 * lays the rest out two per column. checkHideThirdLogin applies the same names directly to a
 * name-to-view map, and the two image methods swap in drawables only when the SDK flag is set.
 * Names take effect only if setHidePlatformList ran before these calls.
 */
package com.fennolor.sdk.plugin.UI;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.fennolor.sdk.plugin.FennoLorSDK;
import com.fennolor.sdk.util.LogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

public class ZLUIConfig
{
    /**
     * Created once by getInstance, which also creates the hide list, so the object must be
     * obtained through getInstance.
     */
    private static ZLUIConfig mInstance;

    private List<String> mHidePlatformList = null;

    private static int everyLenght = 40;

    public static ZLUIConfig getInstance()
    {

        if(mInstance == null)
        {
            synchronized(ZLUIConfig.class)
            {
                if(mInstance == null)
                {
                    mInstance = new ZLUIConfig();
                    mInstance.mHidePlatformList = new ArrayList<String>();
                }
            }
        }
        return mInstance;
    }

    /**
     * Treats platformIds as consecutive pairs of view ids, and totalLength as the row width in
     * dip. Ids not found in mContent are skipped and do not count toward the pairing of visible
     * views.
     */
    public void setSupportPlatformByServer(boolean isPortrait,LinearLayout mContent, ArrayList<Integer> platformIds, int totalLength)
    {
        int count = platformIds.size();
        List<Integer> allSupportViewIds = new ArrayList();
        allSupportViewIds.addAll(platformIds);
        List<Integer> hideList = getHideIds(isPortrait,platformIds);
        // getHideIds can return the same id twice, for example when two names share one index, so
        // duplicates are removed before subtracting.
        count -= new HashSet<Integer>(hideList).size();
        if(count < 1)
        {
            for(Integer platformId : allSupportViewIds)
            {
                View v = mContent.findViewById(platformId);
                if(v != null)
                {
                    v.setVisibility(View.GONE);
                }
            }
            return;
        }
        int column = (count + 1)/2;
        // Example: totalLength 200 and 3 visible views give 2 columns and (200 - 1) / 2 = 99 dip,
        // with integer division dropping the remainder.
        int eachLenght = (totalLength - (column - 1)*1)/column;
        /**
         * 统计可见的view，按顺序编号，每两个为一行；
         * 每行第一个可见的view按列宽设置宽高，
         * 列宽为总长度减去分割线所占长度后按列数均分
         **/
        int showCount = 0;
        for(Integer platformId: allSupportViewIds)
        {
            View v = mContent.findViewById(platformId);
            if(v  == null)
            {
                continue;
            }
            // Every found view is made visible first, so a view hidden by an earlier call comes
            // back once its platform leaves the list.
            v.setVisibility(View.VISIBLE);
            if(hideList.contains(platformId))
            {
                LogUtil.LogD("ZLUIConfig setSupportPlatformByServerhide view id :" + platformId);
                v.setVisibility(View.GONE);
            }
            else if(++showCount % 2 != 0)
            {
                // Only the 1st, 3rd, ... visible views get the column width and the fixed height
                // in everyLenght; the second view of each pair keeps its own params.
                ViewGroup.LayoutParams params = v.getLayoutParams();
                params.width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, eachLenght,  FennoLorSDK.getCurContext().getResources().getDisplayMetrics());
                params.height = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, everyLenght,  FennoLorSDK.getCurContext().getResources().getDisplayMetrics());
                v.setLayoutParams(params);
            }
        }
    }

    /**
     * Appends rather than replacing; nothing in this class removes entries, so repeated names
     * accumulate.
     */
    public synchronized void setHidePlatformList(List<String> hideList)
    {
        mHidePlatformList.addAll(hideList);
    }


    /**
     * Returns the live list, not a copy, so a caller's changes affect later hiding.
     */
    public List<String> getSdkCheckHidePlatformList()
    {
        return mHidePlatformList;
    }

    /**
     * Index i covers positions 2i and 2i+1 in platformIds. With [a, b, c, d] and index 1,
     * positions 3 and 2 are added, so d and c are hidden. Out-of-range positions are skipped, and
     * the result may hold duplicates.
     */
    public synchronized List<Integer> getHideIds(boolean isPortrait, ArrayList<Integer> platformIds)
    {
        ArrayList<Integer> targets = new ArrayList<>();
        int maxIndex = platformIds.size() - 1;
        int secondMax = maxIndex - 1;
        List<Integer> hideIndexs = getHideIndices(isPortrait);
        for(Integer index : hideIndexs)
        {
            int realIndex = 2*index;
            int nextindex = realIndex+1;
            // When 2i is the last position it has no partner after it, so the element before it is
            // hidden instead: with [a, b, c] and index 1, b and c are hidden.
            if(realIndex == maxIndex)
            {
                if(secondMax>=0 && secondMax < platformIds.size()) {
                    targets.add(platformIds.get(secondMax));
                }
                maxIndex -= 2;
                secondMax -= 2;
            }
            else
            {
                LogUtil.LogD("ZLUiConfig hide index:" + nextindex);
                if(nextindex>=0 && nextindex < platformIds.size()) {
                    targets.add(platformIds.get(nextindex));
                }
            }
            // Marks that partner as taken. With [a, b, c] and indices 0 then 1, index 0 hides b
            // and a, and index 1 then hides only c.
            if(nextindex == secondMax)
            {
                secondMax -= 2;
            }
            LogUtil.LogD("ZLUiConfig hide index:" + realIndex);
            if(realIndex>=0 && realIndex < platformIds.size()) {
                targets.add(platformIds.get(realIndex));
            }
        }
        return targets;
    }
    /**
     * Names that getPlatformIndex does not recognise give -1 and are left out, so they have no
     * effect here.
     */
    private List<Integer> getHideIndices(boolean isPortrait)
    {
        List<Integer> hideIndices = new ArrayList<>();
        if(mHidePlatformList != null) {
            for(String id : mHidePlatformList)
            {
                int index = getPlatformIndex(isPortrait,id);
                if(index != -1)
                {
                    hideIndices.add(index);
                }

            }
        }else
        {
            LogUtil.LogE("ShowPlatformList Is Null");
        }


        return hideIndices;
    }

    /**
     * In landscape every known index moves up by one: weibo is 2 in portrait and 3 in landscape,
     * which getHideIds maps to positions 6 and 7.
     */
    private int getPlatformIndex(boolean isPortrait,String platform)
    {
        int index = getPlatformIndex(platform);
        if(index == -1){
            return -1;
        }
        return index + (isPortrait ? 0 : 1);
    }

    /**
     * Several names share an index: fennolor/wechat/facebook 0, qq/googleplay 1, weibo/vk 2,
     * anything else -1. platform must be non-null.
     */
    private int getPlatformIndex(String platform)
    {
        if(platform.equals("fennolor"))
        {
            return 0;
        }
        else if(platform.equals("wechat"))
        {
            return 0;
        }
        else if(platform.equals("facebook"))
        {
            return 0;
        }
        else if(platform.equals("qq"))
        {
            return 1;
        }
        else if(platform.equals("googleplay"))
        {
            return 1;
        }
        else if(platform.equals("weibo"))
        {
            return 2;
        }
        else if(platform.equals("vk"))
        {
            return 2;
        }
        return -1;
    }

    /**
     * Matching views become INVISIBLE and keep their space, unlike the GONE used in
     * setSupportPlatformByServer. All views are reset to visible first, and nothing happens when
     * the list or the map is null or empty.
     */
    public void checkHideThirdLogin(HashMap<String,View> platformViews)
    {
        if(mHidePlatformList == null || mHidePlatformList.isEmpty())
        {
            LogUtil.LogI("ZLUIConfig checkHideThirdLogin mHidePlatformList is empty!");
            return;
        }
        if(platformViews == null || platformViews.isEmpty())
        {
            LogUtil.LogE("ZLUIConfig checkHideThirdLogin thirdLoginViews is empty!");
            return;
        }
        for(View view:platformViews.values())
        {
            view.setVisibility(View.VISIBLE);
        }
        for(String platform:mHidePlatformList)
        {
            if(platform == null && !TextUtils.isEmpty(platform)){
                continue;
            }
            if(platformViews.containsKey(platform) )
            {
                platformViews.get(platform).setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Runs only when FennoLorSDK.isSznFlag() is true. A drawable missing from the activity's
     * package makes getIdentifier return 0 and getDrawable throw; the catch logs this and leaves
     * the image unchanged.
     */
    public void setSZNImageLogo(Activity mActivity, ImageView logoImage)
    {
        if(!FennoLorSDK.isSznFlag())
        {
            LogUtil.LogI("setSZNImageLogo not szn not need to set logo!");
            return;
        }
        if(mActivity == null ||logoImage == null)
        {
            LogUtil.LogE("setSZNImageLogo mActivity or logoImage error!");
            return;
        }
        try
        {
            Drawable sznDrawable = mActivity.getResources().getDrawable(mActivity.getResources().getIdentifier("zl_sdk_szn_logo_icon", "drawable", mActivity.getPackageName()));
            if(sznDrawable != null)
            {
                logoImage.setImageDrawable(sznDrawable);
            }
            else
            {
                LogUtil.LogE("setSZNImageLogo error sznDrawable is null!");
            }

        }
        catch(Exception e)
        {
            e.printStackTrace();
            LogUtil.LogE("setSZNImageLogo error!");
        }
    }

    /**
     * Same lookup as setSZNImageLogo, but for the zl_sdk_szn_icon drawable.
     */
    public void setSZNImageIcon(Activity mActivity, ImageView logoImage)
    {
        if(!FennoLorSDK.isSznFlag())
        {
            LogUtil.LogI("setSZNImageIcon not szn not need to set logo!");
            return;
        }
        if(mActivity == null ||logoImage == null)
        {
            LogUtil.LogE("setSZNImageIcon mActivity or logoImage error!");
            return;
        }
        try
        {
            Drawable sznDrawable = mActivity.getResources().getDrawable(mActivity.getResources().getIdentifier("zl_sdk_szn_icon", "drawable", mActivity.getPackageName()));
            if(sznDrawable != null)
            {
                logoImage.setImageDrawable(sznDrawable);
            }
            else
            {
                LogUtil.LogE("setSZNImageIcon error sznDrawable is null!");
            }

        }
        catch(Exception e)
        {
            e.printStackTrace();
            LogUtil.LogE("setSZNImageIcon error!");
        }
    }

}
