/*
 * Produces a 15-digit pseudo IMEI when the device gives none and keeps it in the private
 * SharedPreferences file "productimei", so later calls return the same value. getImei loads the
 * saved value first; if it is empty, it builds 14 digits from a country calling code padded with
 * random digits to six, the fixed "02" and six more random digits, then appendCheckDigit adds a
 * Luhn check digit and the result is saved. The static preferences field is assigned by getImei
 * and read by loadValue and saveValue, so those two only work after getImei has run. Any failure
 * yields fifteen 9s.
 */
package com.library.common.analytics.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.util.Locale;
import java.util.Random;

/**
 * ImeiGenerator
 * 生成虚拟IMEI的规则
 * 1、从SharedPreferences读取已保存的IMEI，如果为空执行如下逻辑
 * 2、根据国家代码和随机数生成前面的位数，最后一位校验位使用校验位算法算出
 * 3、将生成的IMEI保存到SharedPreferences
 */
public class ImeiGenerator {
    /**
     * Assigned on every getImei call before loadValue or saveValue use it.
     */
    private static SharedPreferences preferences;

    /**
     * Get the pseudo IMEI
     */
    public static String getImei(Context context) {
        String imei = "999999999999999";
        try {
            preferences = context.getSharedPreferences("productimei", Context.MODE_PRIVATE);
            // loadValue returns "" when nothing was saved yet, which triggers generation below.
            imei = loadValue("");
            if (TextUtils.isEmpty(imei)) {

                // generate imei
                Random r = new Random();
                StringBuilder imeiBuilder = new StringBuilder();
                String countryCode = "";
                String country = getCountryIso(context);

                countryCode = countryCodeOf(country);

                // Picks the random filler so the country code plus padded filler makes six digits:
                // no code gives up to six random digits, a two-digit code up to four, a
                // three-digit code up to three. countryCodeOf never returns a longer code, so the
                // last branch is not reached from it.
                int i;
                if (TextUtils.isEmpty(countryCode)) {
                    i = r.nextInt(999999);
                } else if (countryCode.length() == 2) {
                    i = r.nextInt(9999);
                } else if (countryCode.length() == 3) {
                    i = r.nextInt(999);
                } else {
                    i = 999999;
                }
                // Example: country "IN" gives "91", filler 42 is padded to "0042", then "02" and
                // random 123456 padded to six digits, giving "91004202123456".
                imeiBuilder.append(countryCode).append(String.format(Locale.US, "%0" + (6 - countryCode.length()) + "d", i)).append("02").append(String.format(Locale.US, "%06d", r.nextInt(999999)));

                imei = appendCheckDigit(imeiBuilder.toString());
                saveValue("", imei);
            }
            return imei;
        } catch (Exception e) {
            return "999999999999999";
        }
    }

    /**
     * Takes the digits in pairs: the first is added as is, the second is doubled and reduced by 9
     * when 10 or more. For "91004202123456" the pair sums are 11, 0, 8, 4, 5, 11, 8, total 47; 47
     * % 10 = 7, so the check digit is 10 - 7 = 3 and the result is "910042021234563". The input
     * must have an even number of characters; a non-digit gives NumberFormatException and fifteen
     * 9s.
     */
    private static String appendCheckDigit(String imeiWithoutCandD) {
        String imei;
        try {
            char[] imeiChar = imeiWithoutCandD.toCharArray();
            int result = 0;
            for (int i = 0; i < imeiChar.length; i++) {
                int c = Integer.parseInt(String.valueOf(imeiChar[i]));
                i++;
                int temp = Integer.parseInt(String.valueOf(imeiChar[i])) * 2;
                result += c + (temp >= 10 ? temp - 9 : temp);
            }
            result = result % 10;
            imei = imeiWithoutCandD + (result == 0 ? 0 : 10 - result);
        } catch (NumberFormatException e) {
            e.printStackTrace();
            imei = "999999999999999";
        }
        return imei;
    }

    /**
     * Maps a two-letter country code to a two- or three-digit calling code string; a single-digit
     * code is zero-padded, e.g. "US" gives "01". An empty or unlisted country gives "", which lets
     * the random filler take all six prefix digits.
     */
    private static String countryCodeOf(String country) {
        String code;
        if (TextUtils.isEmpty(country)) {
            code = "";
        } else {
            switch (country) {
                case "IN":
                    code = "91";
                    break;
                case "BR":
                    code = "55";
                    break;
                case "TH":
                    code = "66";
                    break;
                case "VN":
                    code = "84";
                    break;
                case "ID":
                    code = "62";
                    break;
                case "CN":
                    code = "86";
                    break;
                case "RU":
                    code = "07";
                    break;
                case "MX":
                    code = "52";
                    break;
                case "BD":
                    code = "880";
                    break;
                case "PK":
                    code = "92";
                    break;
                case "PH":
                    code = "63";
                    break;
                case "US":
                    code = "01";
                    break;
                case "NG":
                    code = "234";
                    break;
                case "MM":
                    code = "95";
                    break;
                case "DE":
                    code = "49";
                    break;
                case "FR":
                    code = "33";
                    break;
                case "IT":
                    code = "39";
                    break;
                case "UA":
                    code = "380";
                    break;
                case "ES":
                    code = "34";
                    break;
                case "CO":
                    code = "57";
                    break;
                case "GB":
                    code = "44";
                    break;
                default:
                    code = "";
                    break;
            }
        }
        return code;
    }

    /**
     * Tries the SIM's country, then the network's country unless the phone type is CDMA, accepting
     * only two-letter values and upper-casing them. Otherwise it falls back to the country of the
     * resources' locale; an exception while querying telephony returns "".
     */
    private static String getCountryIso(Context context) {
        String country = "";
        try {
            final TelephonyManager telephonyManager = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);
            country = telephonyManager.getSimCountryIso();
            if (country != null && country.length() == 2) {
                return country.toUpperCase(Locale.US);
            }
            if (telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_CDMA) {
                country = telephonyManager.getNetworkCountryIso();
                if (country != null && country.length() == 2) {
                    return country.toUpperCase(Locale.US);
                }
            }
        } catch (Exception ex) {
            return "";
        }
        country = context.getResources().getConfiguration().locale.getCountry();
        return country.toUpperCase(Locale.US);
    }

    private static String loadValue(String name) {
        return preferences.getString(name, "");
    }

    /**
     * apply() saves asynchronously, but the new value is visible to later reads in this process
     * right away.
     */
    private static void saveValue(String name, String value) {
        preferences.edit().putString(name, value).apply();
    }
}
