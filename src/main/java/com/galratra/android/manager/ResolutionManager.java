/*
 * Keeps the preview resolution choices for the back camera (type 0) and the front camera (any
 * other type), each option being Pair(size "WxH", description). init loads labelled options from
 * two XML resources and restores the last saved selection for each camera. It then feeds in the
 * camera's supported sizes. Whenever supported sizes arrive through setPreviewSizes or
 * parsePreviewSizes, that camera's option list is rebuilt, the selection is re-applied and
 * persisted, and listeners receive the new list. For the back camera the XML options are matched
 * to real 16:9 sizes; the front list is simply the supported sizes.
 */
package com.galratra.android.manager;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.hardware.Camera;
import android.text.TextUtils;
import android.util.Pair;

import com.galratra.android.custom.CameraControl;
import com.galratra.android.utils.ResourceUtils;
import com.galratra.android.utils.StringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 解析分辨率数据管理器
 */
public class ResolutionManager {

    private static ResolutionManager instance = null;
    // 分辨率数据
    private List<Pair<String, String>> backResolutionOptions;
    /**
     * Options in XML file order for the front camera; these are the matching targets, not the
     * sizes shown to the user.
     */
    private List<Pair<String, String>> frontResolutionOptions;

    // 默认分辨率数据
    private Pair<String, String> defaultFrontOption;
    /**
     * Taken from the XML entry flagged as default, otherwise from the first entry; used whenever
     * no selection with a non-empty size exists.
     */
    private Pair<String, String> defaultBackOption;

    //手动选择
    private Pair<String, String> selectedBackOption;
    /**
     * A selection wins over the default only while its size string is non-empty; see
     * getSelectedResolution.
     */
    private Pair<String, String> selectedFrontOption;

    //Application对象
    private Application application;

    /** 其他摄像头支持分辨率列表 */
    private List<Pair<Integer, Integer>> backPreviewSizes = new ArrayList<>();

    /** 前置摄像头支持分辨率列表 */
    private List<Pair<Integer, Integer>> frontPreviewSizes = new ArrayList<>();

    //分辨率变化监听集合
    private List<ResolutionListener> listeners = new ArrayList<>();

    //其他摄像头匹配的分辨率列表
    private List<Pair<String, String>> cachedBackOptions;

    //前置摄像头匹配的分辨率列表
    private List<Pair<String, String>> cachedFrontOptions;

    //是否将分辨率限制到720p
    private boolean limitTo720p = true;

    public static ResolutionManager getInstance() {

        if (instance == null) {
            synchronized (ResolutionManager.class) {
                if (instance == null) {
                    instance = new ResolutionManager();
                }
            }
        }

        return instance;
    }

    private ResolutionManager() {

    }

    /**
     * 初始化
     */
    public void init(Application application, boolean limitTo720p, int backResolutionRes, int frontResolutionRes) {

        this.application = application;
        this.limitTo720p = limitTo720p;
        // XML options and defaults must be loaded before sizes are fed in, because rebuilding the
        // option list reads them and falls back to them.
        loadResolutionsFromXml(application, backResolutionRes, frontResolutionRes);
        List<Camera.Size> supportedSizes = CameraControl.getInstance().getSupportedSizes();
        if (supportedSizes != null) {
            // Only the back camera's sizes are fed in here; the front size list stays empty until
            // setPreviewSizes or parsePreviewSizes is called with another type. The sort in
            // setPreviewSizes reorders the list it is given.
            getInstance().setPreviewSizes(supportedSizes, 0);
        }
    }

    /**
     * 加载分辨率选项
     */
    private void loadResolutionsFromXml(Application application, int backResolutionRes, int frontResolutionRes) {

        this.application = application;

        final Resources res = application.getResources();

        backResolutionOptions = new ArrayList<>();
        frontResolutionOptions = new ArrayList<>();

        // The same parsing code runs twice: pass 0 reads the back XML into backResolutionOptions
        // and pass 1 reads the front XML into frontResolutionOptions.
        for (int i = 0; i <= 1; i++) {

            List<Pair<String, String>> data;
            XmlResourceParser parser;

            if (i == 0) {
                parser = res.getXml(backResolutionRes);

                data = backResolutionOptions;

            } else if (i == 1) {

                parser = res.getXml(frontResolutionRes);

                data = frontResolutionOptions;
            } else {
                break;
            }

            try {
                // 跳到第一个开始标签
                while (parser.next() != 2) {
                }

                while (parser.getEventType() != XmlResourceParser.END_DOCUMENT) {

                    final String tagName = parser.getName();

                    // Every parser event is visited, but only elements named resolution produce
                    // options.
                    if (tagName.equals("resolution")) {

                        // Attributes are read by position: the first is the size string, such as
                        // "1280x720", and the second is a default flag that reads false when it is
                        // missing or cannot be parsed.
                        final String size = parser.getAttributeValue(0);

                        final boolean isDefault = parser.getAttributeBooleanValue(1, false);

                        // The element text is first treated as a string-resource name; if that
                        // lookup throws, the raw text is kept as the description.
                        String describe = parser.nextText();

                        try {
                            int strId = ResourceUtils.getStringId(this.application, describe);
                            describe = this.application.getResources()
                                .getString(strId);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        Pair<String, String> resolution = new Pair<>(size, describe);

                        data.add(resolution);

                        // If several entries are flagged default, the last one read wins.
                        if (isDefault) {
                            if (i == 0) {
                                defaultBackOption = resolution;
                            } else {
                                defaultFrontOption = resolution;
                            }
                        }
                    }

                    parser.next();
                }

                parser.close();
            } catch (Exception e) {

                // A parse error stops only the current file and keeps the entries read so far; the
                // other camera's file is still parsed.
                e.printStackTrace();
            }

        }

        // With no entry flagged default, the first option becomes the default.
        if (defaultBackOption == null && !backResolutionOptions.isEmpty()) {
            defaultBackOption = backResolutionOptions.get(0);

        }

        if (defaultFrontOption == null) {
            defaultFrontOption = frontResolutionOptions.get(0);
        }

        // Both load methods fall back to the defaults, so the saved selection is restored only
        // when each camera has either saved data or a default.
        Pair<String, String> lastBack = loadBackResolution(application);
        Pair<String, String> lastFront = loadFrontResolution(application);
        if (lastBack != null && lastFront != null) {
            setSelected(lastBack, lastFront);
        }

    }

    private void setSelected(Pair<String, String> back, Pair<String, String> front) {
        selectedBackOption = back;
        selectedFrontOption = front;
    }

    /**
     * 保存当前选中的分辨率数据，并将其保存到SharePreferences中
     */
    public void saveResolution(Context context, Pair<String, String> selected, int type) {

        // type 0 stores the back selection and any other value stores the front one; the field and
        // the preference file are both updated.
        if (type == 0) {
            selectedBackOption = selected;
            saveBackResolution(context, selectedBackOption);
        } else {
            selectedFrontOption = selected;
            saveFrontResolution(context, selectedFrontOption);
        }

    }

    public void applyResolution(Pair<String, String> resolution, int type) {
        // Persists through the stored Application, so init must have run first.
        saveResolution(application, resolution, type);
    }

    public Pair<String, String> getSelectedResolution(int type) {
        Pair<String, String> selected;

        Pair<String, String> defaultPair;
        if (type == 0) {

            selected = selectedBackOption;
            defaultPair = defaultBackOption;

        } else {

            selected = selectedFrontOption;
            defaultPair = defaultFrontOption;

        }

        // A selection with an empty size string falls back to the default; for example, before
        // anything is saved or restored, the XML default is returned.
        return selected != null && !TextUtils.isEmpty(selected.first) ? selected : defaultPair;
    }

    public Pair<Integer, Integer> getSelectedSize(int type) {
        Pair<String, String> selected;

        Pair<String, String> defaultPair;
        if (type == 0) {

            selected = selectedBackOption;
            defaultPair = defaultBackOption;

        } else {

            selected = selectedFrontOption;
            defaultPair = defaultFrontOption;

        }

        Pair<String, String> result = selected != null && !TextUtils.isEmpty(selected.first) ? selected : defaultPair;

        // parseSize turns the result landscape, so "720x1280" gives (1280, 720).
        return parseSize(result.first);
    }

    public String getSelectedDescription(int type) {
        Pair<String, String> selected;

        Pair<String, String> defaultPair;
        if (type == 0) {

            selected = selectedBackOption;
            defaultPair = defaultBackOption;

        } else {

            selected = selectedFrontOption;
            defaultPair = defaultFrontOption;

        }

        Pair<String, String> result = selected != null && !TextUtils.isEmpty(selected.first) ? selected : defaultPair;

        return result.second;
    }

    /**
     * 获取分辨率列表
     */
    public List<Pair<String, String>> getResolutions(int type) {

        // Served from the cache when possible, which skips the reselection done on a rebuild.
        return getResolutionOptions(type, true);

    }

    public List<Pair<String, String>> getResolutionOptions(int type, boolean useCache) {
        List<Pair<String, String>> result = null;
        if (useCache) {
            // When useCache is true, a non-empty cached list is returned as is; otherwise the list
            // is rebuilt from the stored preview sizes. Only the back-camera branch stores into
            // the cache, so front requests are always rebuilt.
            result = getCachedResolutions(type);

            if (result != null && !result.isEmpty()) {
                return result;

            }

        }

        List<Pair<Integer, Integer>> res = getPreviewSizes(type);

        if (type != 0) {

            result = new ArrayList<>();

            for (Pair<Integer, Integer> pair : res) {

                // Front options use the size string for both halves, so (1280, 720) becomes
                // ("1280x720", "1280x720").
                String s = pair.first + "x" + pair.second;
                result.add(new Pair<>(s, s));
            }

        } else {
            List<Pair<String, String>> xmlOption = getXmlResolutions(type);

            result = matchResolutions(res, xmlOption, type);

            // The matched back list is stored so that later cached calls reuse it.
            result = cacheResolutions(result, type);

        }

        // Keeps the current choice when a rebuilt entry has the same description (ignoring case),
        // and re-applies that entry so its size follows the new match. Otherwise the first entry
        // is applied. Either way the choice is written to preferences.
        Pair<String, String> pair = getSelectedResolution(type);
        boolean found = false;
        for (Pair<String, String> item : result) {
            if (pair.second.equalsIgnoreCase(item.second)) {
                found = true;
                applyResolution(item, type);

                break;
            }

        }

        if (!found) {
            if (result != null && !result.isEmpty()) {
                applyResolution(result.get(0), type);
            }
        }


        return result;
    }

    //缓存分辨率处理结果
    private List<Pair<String, String>> cacheResolutions(List<Pair<String, String>> resolution, int type) {

        if (type == 0) {
            cachedBackOptions = resolution;
        } else {
            cachedFrontOptions = resolution;
        }

        return resolution;
    }

    //获取缓存的分辨率匹配结果
    private List<Pair<String, String>> getCachedResolutions(int type) {

        if (type == 0) {
            return cachedBackOptions;
        }

        return cachedFrontOptions;
    }

    //获取分辨率集合
    private List<Pair<Integer, Integer>> getPreviewSizes(int type) {

        if (type == 0) {
            return backPreviewSizes;
        }

        return frontPreviewSizes;
    }

    public void parsePreviewSizes(int type, String previewSizes) {
        try {
            // Expects a string such as "1280,720;1920,1080": entries are split on ';' and each
            // width and height on ','. Any malformed entry throws; the exception is caught, the
            // whole string is discarded and the old sizes stay.
            String[] sizes = previewSizes.split(";");
            if (sizes != null && sizes.length > 0) {

                List<Pair<Integer, Integer>> previews = new ArrayList<>();
                for (int i = 0; i < sizes.length; i++) {

                    String sizeString = sizes[i];
                    String[] pair = sizeString.split(",");
                    int width = Integer.valueOf(pair[0]);
                    int height = Integer.valueOf(pair[1]);
                    // Swaps through the sum so that width is always the larger side: (720, 1280)
                    // gives temp 2000, then width 1280 and height 720.
                    if (height > width) {
                        int temp = width + height;
                        width = temp - width;
                        height = temp - width;
                    }

                    Pair<Integer, Integer> pairResolution = new Pair<>(width, height);
                    previews.add(pairResolution);

                }

                // Sorted ascending by width, then by height, the same order setPreviewSizes uses,
                // so candidates keep a smallest-first order.
                Collections.sort(previews, new Comparator<Pair<Integer, Integer>>() {
                    @Override
                    public int compare(Pair<Integer, Integer> o1, Pair<Integer, Integer> o2) {

                        return compareSizes(o1, o2);
                    }

                    public int compareSizes(Pair<Integer, Integer> o1, Pair<Integer, Integer> o2) {

                        if (o1.first.intValue() == o2.first.intValue()) {
                            return o1.second - o2.second;
                        }

                        return o1.first - o2.first;
                    }
                });

                if (type == 0) {
                    backPreviewSizes = previews;

                } else {
                    frontPreviewSizes = previews;
                }

                // Listeners get a fresh, uncached rebuild, which also re-applies and persists the
                // selection for this camera.
                notifyListeners(getResolutionOptions(type, false));
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setPreviewSizes(List<Camera.Size> previewSizes, int type) {

        // Sorts the caller's list in place by width, then height. Unlike parsePreviewSizes, the
        // sizes are copied as given and not turned landscape.
        Collections.sort(previewSizes, new Comparator<Camera.Size>() {
            @Override
            public int compare(Camera.Size o1, Camera.Size o2) {

                return compareSizes(o1, o2);
            }

            public int compareSizes(Camera.Size o1, Camera.Size o2) {

                if (o1.width == o2.width) {
                    return o1.height - o2.height;
                }

                return o1.width - o2.width;
            }
        });

        List<Pair<Integer, Integer>> pairs = new ArrayList<>();

        for (Camera.Size item : previewSizes) {

            Pair<Integer, Integer> pair = new Pair<>(item.width, item.height);

            pairs.add(pair);

        }

        if (type == 0) {
            backPreviewSizes = pairs;

        } else {
            frontPreviewSizes = pairs;
        }

        notifyListeners(getResolutionOptions(type, false));
    }



    /**
     * Returns the live option list itself, not a copy.
     */
    public List<Pair<String, String>> getXmlResolutions(int type) {

        List<Pair<String, String>> options;
        if (type == 0) {

            options = backResolutionOptions;
        } else {
            options = frontResolutionOptions;
        }

        return options;
    }



    /**
     * 与系统返回的分辨率列表做匹配
     */
    private List<Pair<String, String>> matchResolutions(List<Pair<Integer, Integer>> sysSupportSize, List<Pair<String, String>> optionsData,
            int type) {

        // Maps each XML option, by index, to one supported size, so the result carries the XML
        // labels with real sizes. Sizes are compared with sizeDistance. If either list is null or
        // empty, the XML options are returned unchanged, or an empty list when there are none.
        List<Pair<String, String>> result = new ArrayList<>();

        if (sysSupportSize != null && optionsData != null && !optionsData.isEmpty() && !sysSupportSize.isEmpty()) {

            List<Pair<Integer, Integer>> candidateList = new ArrayList<>();
            for (int i = 0; i < sysSupportSize.size(); i++) {

                int width = sysSupportSize.get(i).first;
                int height = sysSupportSize.get(i).second;

                //仅处理16:9分辨率
                if ((type == 0 && limitTo720p && width > 1280) || (height * 16 != width * 9)) {
                    // A candidate must be exactly 16:9 (height * 16 == width * 9; for 1280x720,
                    // 11520 == 11520). For the back camera with limitTo720p it must also be at
                    // most 1280 wide.
                    continue;

                }

                candidateList.add(sysSupportSize.get(i));
            }

            // selectedResult[i] holds the candidate index chosen for option i (-1 means none) and
            // selectedDistance[i] its distance. The temp arrays play the same roles in the
            // fallback pass over all supported sizes.
            int[] selectedResult = new int[optionsData.size()];
            int[] selectedDistance = new int[optionsData.size()];

            for (int i = 0; i < optionsData.size(); i++) {
                selectedResult[i] = -1;
                selectedDistance[i] = Integer.MAX_VALUE;
            }

            int[] tempSelectedResult = new int[optionsData.size()];
            int[] tempSelectedDistance = new int[optionsData.size()];

            for (int i = 0; i < optionsData.size(); i++) {
                tempSelectedResult[i] = -1;
                tempSelectedDistance[i] = Integer.MAX_VALUE;
            }

            int startIndex = 0;

            // When the counts are equal, option i is paired with candidate i without measuring any
            // distance.
            if (candidateList.size() == optionsData.size()) {

                //如果数量相等，则使用一一匹配
                for (int i = 0; i < optionsData.size(); i++) {
                    selectedResult[i] = i;
                    selectedDistance[i] = 0;
                }

            } else {

                if (candidateList.size() > optionsData.size()) {
                    // With more candidates than options, option 0 is pinned to the first candidate
                    // and left out of the search below. That candidate is the smallest when the
                    // sizes came through setPreviewSizes or parsePreviewSizes.
                    selectedResult[0] = 0;
                    selectedDistance[0] = 0;
                    startIndex = 1;
                }

                // Options are walked from last to first, and each one scans the candidates from
                // last to first for the nearest size.
                for (int i = optionsData.size() - 1; i >= startIndex; i--) {

                    Pair<String, String> baseSize = optionsData.get(i);

                    for (int j = candidateList.size() - 1; j >= 0; j--) {

                        int distance = sizeDistance(candidateList.get(j), parseSize(baseSize.first));

                        // Example: for option "1280x720", candidate (1280,720) scores 0 and
                        // (1920,1080) scores 640 + 360 = 1000, so (1280,720) is taken unless a
                        // later option or the pinned option 0 already holds it at an equal or
                        // smaller distance.
                        if (distance < selectedDistance[i]) {
                            int n = 0;
                            boolean contains = false;
                            for (n = i + 1; n < optionsData.size(); ++n) {
                                if (selectedResult[n] == j && selectedDistance[n] <= distance) {
                                    contains = true;
                                    break;
                                }

                            }

                            if (!contains) {
                                for (n = 0; n < startIndex; ++n) {
                                    if (selectedResult[n] == j && selectedDistance[n] <= distance) {
                                        contains = true;
                                        break;
                                    }
                                }
                            }

                            if (!contains) {
                                selectedResult[i] = j;
                                selectedDistance[i] = distance;
                            }

                        }
                    }

                    // Once option i has a candidate, any later option holding the same candidate
                    // at a larger distance loses it and is reset to -1, which leaves it for the
                    // fallback pass.
                    if (selectedResult[i] != -1) {
                        for (int n = i + 1; n < optionsData.size(); ++n) {
                            if (selectedResult[n] == selectedResult[i] && selectedDistance[n] > selectedDistance[i]) {
                                selectedDistance[n] = Integer.MAX_VALUE;
                                selectedResult[n] = -1;
                            }
                        }
                    }
                }
            }

            // Fallback for options still unmatched: it searches all supported sizes, not only the
            // 16:9 candidates, and takes the nearest one. Only sizes already picked by later
            // options within this same pass are excluded.
            for (int i = optionsData.size() - 1; i >= 0; --i) {
                if (selectedResult[i] != -1) {
                    continue;
                }
                Pair<String, String> size = optionsData.get(i);

                Pair<Integer, Integer> item = parseSize(size.first);

                for (int j = 0; j < sysSupportSize.size(); ++j) {
                    int distance = sizeDistance(sysSupportSize.get(j), item);

                    if (distance < tempSelectedDistance[i]) {
                        int k = i + 1;
                        for (; k < optionsData.size(); ++k) {
                            if (tempSelectedResult[k] == j) {
                                break;
                            }
                        }
                        if (k == optionsData.size()) {
                            tempSelectedDistance[i] = distance;
                            tempSelectedResult[i] = j;
                        }
                    }
                }

            }

            // Builds the result in XML order. An option with no match in either pass is left out,
            // so the result can be shorter than the XML list. First-pass indices refer to
            // candidateList and fallback indices to sysSupportSize.
            for (int i = 0; i < optionsData.size(); i++) {

                if (selectedResult[i] == -1) {

                    if (tempSelectedResult[i] >= 0) {

                        String resolution = formatSize(sysSupportSize.get(tempSelectedResult[i]).first, sysSupportSize.get(tempSelectedResult[i]).second);

                        String describe = null;
                        try {
                            // The label is the option's text looked up as a string-resource name;
                            // the raw text is used when the lookup fails or yields an empty
                            // string.
                            int strId = ResourceUtils.getStringId(application, optionsData.get(i).second);
                            describe = application.getString(strId);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        if (StringUtils.isEmpty(describe)) {
                            describe = optionsData.get(i).second;
                        }

                        result.add(new Pair<>(resolution, describe));
                    }

                } else {

                    String resolution = formatSize(candidateList.get(selectedResult[i]).first, candidateList.get(selectedResult[i]).second);

                    String describe = null;

                    try {
                        // Same label lookup as above, except that failures here are swallowed
                        // without logging.
                        int strId = ResourceUtils.getStringId(application, optionsData.get(i).second);
                        describe = application.getString(strId);

                    } catch (Exception e) {
                    }

                    if (StringUtils.isEmpty(describe)) {
                        describe = optionsData.get(i).second;
                    }

                    result.add(new Pair<>(resolution, describe));

                }

            }

            return result;
        }

        // Reached only when sizes or options are missing: returns the XML list itself, or else the
        // empty result.
        if (optionsData != null && !optionsData.isEmpty()) {
            return optionsData;

        }

        return result;
    }

    /**
     * Sum of the absolute width and height differences; (1920,1080) against (1280,720) gives 640 +
     * 360 = 1000. Both pairs are read as (width, height) with no orientation change.
     */
    private int sizeDistance(Pair<Integer, Integer> pair, Pair<Integer, Integer> pair2) {

        int width = pair.first;
        int height = pair.second;

        int w1 = pair2.first;
        int h1 = pair2.second;

        int dW = Math.abs(width - w1);

        int dH = Math.abs(height - h1);

        return dW + dH;
    }

    /**
     * Accepts "WxH" or "W*H" and returns a landscape pair, larger side first, so "720*1280" gives
     * (1280, 720). Returns (0, 0) when neither separator splits the text into exactly two parts.
     * Non-numeric parts make Integer.valueOf throw.
     */
    public Pair<Integer, Integer> parseSize(String input) {

        Pair<Integer, Integer> output = null;

        String[] items = input.split("x");
        if (items == null || items.length != 2) {
            items = input.split("\\*");
        }

        if (items != null && items.length == 2) {
            int width = Integer.valueOf(items[0]);
            int height = Integer.valueOf(items[1]);

            if (height > width) {
                int temp = width + height;
                width = temp - width;
                height = temp - width;

            }

            output = new Pair<>(width, height);
        } else {
            output = new Pair<>(0, 0);
        }

        return output;
    }

    public String formatSize(int w, int h) {

        return w + "x" + h;
    }

    //分辨率变化通知
    private void notifyListeners(List<Pair<String, String>> resolutions) {

        // Listeners are called in registration order on the calling thread.
        for (ResolutionListener listener : listeners) {
            if (listener != null) {
                listener.onResolutionsChanged(resolutions);
            }
        }
    }

    /**
     * 保存后置摄像头最新选择分辨率
     */
    public void saveBackResolution(Context context, Pair<String, String> resolution) {

        // Stores the size, normalised by parseSize, as the "weight" and "height" ints together
        // with the description. The back camera has its own preference file; the front camera uses
        // a separate file with the same keys.
        Pair<Integer, Integer> pair = ResolutionManager.getInstance().parseSize(resolution.first);

        int weight = pair.first;

        int height = pair.second;

        String describe = resolution.second;

        SharedPreferences sp = context.getSharedPreferences("lastert_resolution_setting", Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = sp.edit();

        editor.putInt("weight", weight);

        editor.putInt("height", height);

        editor.putString("describe", describe);

        editor.apply();

    }

    /**
     * 读取后置摄像头最新选择的分辨率
     */
    public Pair<String, String> loadBackResolution(Context context) {

        SharedPreferences sp = context.getSharedPreferences("lastert_resolution_setting", Context.MODE_PRIVATE);

        if (sp != null) {

            int weight = sp.getInt("weight", 0);

            int height = sp.getInt("height", 0);

            String describe = sp.getString("describe", "");

            try {
                // The stored description is looked up again as a resource name; if that fails, the
                // stored text is used.
                int strId = ResourceUtils.getStringId(application, describe);
                describe = context.getResources()
                    .getString(strId);

            } catch (Exception e) {
            }

            // Saved data counts only when both dimensions are non-zero and the description is
            // non-empty; otherwise the XML default is returned, which is null if no default has
            // been set yet.
            if (weight != 0 && height != 0 && !TextUtils.isEmpty(describe)) {

                return new Pair<>(formatSize(weight, height), describe);
            }

        }

        return defaultBackOption;
    }

    /**
     * 写入前置摄像头最新选择的分辨率
     */
    public void saveFrontResolution(Context context, Pair<String, String> resolution) {

        // Same layout as saveBackResolution, but written to the front camera's preference file.
        Pair<Integer, Integer> pair = parseSize(resolution.first);

        int weight = pair.first;

        int height = pair.second;

        String describe = resolution.second;

        SharedPreferences sp = context.getSharedPreferences("lastert_resolution_setting_a2", Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = sp.edit();

        editor.putInt("weight", weight);

        editor.putInt("height", height);

        editor.putString("describe", describe);

        editor.apply();

    }

    /**
     * 读取前置摄像头最新选择的分辨率
     */
    public Pair<String, String> loadFrontResolution(Context context) {

        SharedPreferences sp = context.getSharedPreferences("lastert_resolution_setting_a2", Context.MODE_PRIVATE);

        if (sp != null) {

            int weight = sp.getInt("weight", 0);

            int height = sp.getInt("height", 0);

            String describe = sp.getString("describe", "");

            try {
                int strId = ResourceUtils.getStringId(application, describe);
                describe = context.getResources()
                    .getString(strId);

            } catch (Exception e) {
                e.printStackTrace();
            }

            // Same validity rule as loadBackResolution, falling back to the front default.
            if (weight != 0 && height != 0 && !TextUtils.isEmpty(describe)) {
                return new Pair<>(formatSize(weight, height), describe);
            }

        }

        return defaultFrontOption;
    }

    public interface ResolutionListener {

        void onResolutionsChanged(List<Pair<String, String>> resolutions);
    }

    public void addListener(ResolutionListener listener) {

        // Null listeners and duplicates (judged by equals) are ignored.
        if (listeners != null && listener != null) {

            if (!listeners.contains(listener)) {
                listeners.add(listener);
            }
        }
    }

    public void removeListener(ResolutionListener listener) {

        if (listeners != null && listener != null) {
            listeners.remove(listener);
        }
    }
}
