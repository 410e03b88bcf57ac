/*
 * Keeps the app locale. It reads the saved language tag from the "config" preferences, turns it
 * into a Locale, stores it in AppState.locale and pushes it into the context's resource
 * configuration. When asked, it also maps the language code to an entry of a second string array
 * and sends it to the server through Retrofit, sending again after a session renewal. Locales are
 * compared by language only, and the two string arrays are read as lists in matching order.
 */
package com.galratra.android.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.util.DisplayMetrics;

import com.galratra.android.AppState;
import com.galratra.android.R;
import com.galratra.android.http.api.UserApi;
import com.galratra.android.http.bean.HttpResponse;
import com.galratra.android.http.bean.UserChangeLanguageReq;
import com.galratra.android.http.client.RetrofitClient;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 语言管理类
 */

public class LanguageHelper {

    /**
     * Index in list_languages_tag of the tag used in place of the entry just before it (see
     * loadSavedLocale). It is not changed anywhere in this class.
     */
    private static int defaultFlag = 1;

    public static Locale parseLocale(String strLanguage) {
        LogUtil.logDebug("LanguageHelper", "parseStr2Locale, strLanguage " + strLanguage);
        // Example: "zh_CN" splits into two parts and gives Locale("zh", "CN"). Inputs such as "en"
        // or "a_b_c" do not give exactly two parts and fall back to the system locale.
        String[] languageArr = strLanguage.split("_");

        return languageArr.length != 2 ? Resources.getSystem().getConfiguration()
                .locale : new Locale(
                languageArr[0], languageArr[1]);
    }

    /**
     * 获取已经保存的语言
     *
     * @return 语言locale
     */
    public static Locale loadSavedLocale(Context context) {
        String[] languageTags = context.getResources().getStringArray(R.array.list_languages_tag);
        SharedPreferences sharedPreferences = context.getSharedPreferences("config", Context.MODE_PRIVATE);
        // The first tag is the default when nothing has been saved.
        String selectedLanguageTag = sharedPreferences.getString("selectedLanguageTag", languageTags[0]);
        String supportLanguage = selectedLanguageTag;
        if (DeviceUtils.useAlternateDefaultLanguage()) {
            // With defaultFlag 1, a saved or default tag equal to the first entry, ignoring case,
            // is swapped for the second, so the array then needs at least two entries.
            if (languageTags[defaultFlag - 1].equalsIgnoreCase(selectedLanguageTag)) {
                supportLanguage = languageTags[defaultFlag];
            }
        }

        return parseLocale(supportLanguage);
    }

    /**
     * 若当前配置的语言与已设定的不一致，就应用已保存的语言。只做在内存中的设定，不同步到服务器
     */
    public static void refreshLocale(Context context) {
        if (context != null) {
            Resources resources = context.getResources();
            Configuration config = resources.getConfiguration();

            // Only language codes are compared, so a change of country alone does not trigger
            // anything. The saved locale is applied without a server call.
            if (!AppState.locale.getLanguage().equals(
                    config.locale.getLanguage())) {
                applyLocale(context, resources, loadSavedLocale(context), false);
            }
        }
    }

    public static void applyCurrentLocale(Context context) {
        // Sends the current locale to the server but leaves the resource configuration as it is.
        applyLocaleToServer(context.getResources(), AppState.locale);
    }

    /**
     * 设定新语言。
     *
     * @param newLocale 新语言，本地语言
     * @param sendToServer 是否同步到服务器
     */
    public static void applyLocale(Context context, Resources resources, Locale newLocale, boolean sendToServer) {
        // Set before anything else, so AppState keeps the new locale even if context is null or
        // the configuration update throws.
        AppState.locale = newLocale;

        if (sendToServer) {
            // The asynchronous server call uses the resources argument, while the configuration
            // below always comes from context.
            applyLocaleToServer(resources, newLocale);
        }


        try {
            if (context != null) {
                Configuration config = context.getResources()
                        .getConfiguration();

                DisplayMetrics dm = context.getResources().getDisplayMetrics();
                // setLocale exists from API 17, and older versions set the public locale field
                // directly.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1){
                    config.setLocale(newLocale);
                } else{
                    config.locale = newLocale;
                }
                context.getResources()
                        .updateConfiguration(config, dm);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void applyLocaleToServer(Resources resources, Locale locale) {
        String lang = locale.getLanguage();
        sendLanguageToServer(resources, lang);
    }

    private static void sendLanguageToServer(final Resources resources, final String lang) {
        final UserApi userApi = RetrofitClient.getInstance().getUcApi();
        UserChangeLanguageReq param = new UserChangeLanguageReq(getBossLanguage(resources, lang));
        Call<HttpResponse<Integer>> call = userApi.changeLanguage(param);

        LogUtil.logDebug("LanguageHelper", "" + RetrofitClient.getInstance().isDebugMode());
        call.enqueue(new Callback<HttpResponse<Integer>>() {
            @Override
            public void onResponse(Call<HttpResponse<Integer>> call, Response<HttpResponse<Integer>> response) {
                try {
                    // A true result means the session was renewed, and the same language is sent
                    // again from scratch. An exception here, such as from a missing body, is
                    // printed and processing goes on.
                    if (RetrofitClient.getInstance()
                            .updateSessionIfNeeded(userApi, response.body().code, response.body().key_code, response.body().time_key)) {
                        sendLanguageToServer(resources, lang);
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                HttpResponse<Integer> httpResponse = response.body();
                int status = -1;
                try {
                    // A code that is missing or not numeric leaves status at -1.
                    status = Integer.valueOf(httpResponse.code);
                } catch (Exception e) {

                }
                boolean success = response != null && response.isSuccessful() && (status == 0);
                // 语言发送到服务器的结果，目前无需处理
            }

            @Override
            public void onFailure(Call<HttpResponse<Integer>> call, Throwable t) {
                LogUtil.logError("LanguageHelper", t.getMessage());
            }
        });
    }

    public static String getBossLanguage(Resources resources, String locale) {

        String bossLanguage = "en";
        List<String> androidSupportLanguage = Arrays.asList(resources.getStringArray(R.array.list_languages_tag));
        List<String> bossSupportLanguage = Arrays.asList(resources.getStringArray(R.array.list_languages_boss));

        int index = -1;
        for (int i = 0, size = androidSupportLanguage.size(); i < size; i++) {
            // An exact match comes first, and the code is taken from the same index of the second
            // array, so both arrays must list languages in the same order.
            if (locale.equals(androidSupportLanguage.get(i))) {
                index = i;
                bossLanguage = bossSupportLanguage.get(index);
                break;
            }
        }

        if (index == -1) {
            // Fallback: the first code in the second list that is a prefix of the input wins, and
            // if none is, "en" from above is returned. Example: if that list held "pt", the input
            // "pt_BR" would give "pt".
            for (String language : bossSupportLanguage) { //按前缀匹配boss支持的语言
                if (locale.startsWith(language)) {
                    index = -1000;
                    bossLanguage = language;
                    break;
                }
            }

            // -1000 marks a prefix match, which is logged, while falling back to "en" is not
            // logged.
            if (index == -1000) {
                LogUtil.logError("LanguageHelper", "getBossLanguage, \u6ca1\u6709\u6839\u636e\u4f20\u5165\u7684\u53c2\u6570'" + locale + "'\u627e\u5230boss\u4e2d\u5bf9\u5e94\u7684code, \u5c31\u7528\u4e86\u9ed8\u8ba4\u7684'" + bossLanguage + "'");
            }
        } else {
            bossLanguage = bossSupportLanguage.get(index);
        }

        return bossLanguage;
    }
}
