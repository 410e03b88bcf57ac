/*
 * Pairs each result-code name with the Android string resource of the same name, so a field name,
 * its R.string entry and the code constant must all be spelled alike for a lookup by name to find
 * it. Each value is only a resource id; whoever reads it resolves the text against a Context. A
 * code with no field here gets no text from this class.
 */
package com.galratra.android.resources;

import com.galratra.android.R;

/**
 * Message string of each result code, one field per code constant of MessageDef and
 * WebserviceMsgDef that has its own text; ErrorCodeUtils finds the field by the constant's name.
 */
public class StringResIds {

    /**
     * The low group stops at EZ00056, and the EZ002xx block starts at EZ00216.
     */
    public static final int EZ00017 = R.string.EZ00017;
    public static final int EZ00018 = R.string.EZ00018;
    public static final int EZ00019 = R.string.EZ00019;
    public static final int EZ00020 = R.string.EZ00020;
    public static final int EZ00056 = R.string.EZ00056;
    public static final int EZ00216 = R.string.EZ00216;
    public static final int EZ00217 = R.string.EZ00217;
    public static final int EZ00218 = R.string.EZ00218;
    public static final int EZ00219 = R.string.EZ00219;
    public static final int EZ00220 = R.string.EZ00220;
    public static final int EZ00221 = R.string.EZ00221;
    public static final int EZ00222 = R.string.EZ00222;
    public static final int EZ00223 = R.string.EZ00223;
    public static final int EZ00224 = R.string.EZ00224;
    public static final int EZ00225 = R.string.EZ00225;
    public static final int EZ00226 = R.string.EZ00226;
    public static final int EZ00227 = R.string.EZ00227;
    public static final int EZ00228 = R.string.EZ00228;
    public static final int EZ00229 = R.string.EZ00229;
    public static final int EZ00230 = R.string.EZ00230;
    public static final int EZ00231 = R.string.EZ00231;
    public static final int EZ00232 = R.string.EZ00232;
    public static final int EZ00233 = R.string.EZ00233;
    public static final int EZ00234 = R.string.EZ00234;
    public static final int EZ00235 = R.string.EZ00235;
    public static final int EZ00236 = R.string.EZ00236;
    public static final int EZ00237 = R.string.EZ00237;
    public static final int EZ00238 = R.string.EZ00238;
    public static final int EZ00239 = R.string.EZ00239;
    public static final int EZ00240 = R.string.EZ00240;
    public static final int EZ00241 = R.string.EZ00241;
    public static final int EZ00242 = R.string.EZ00242;
    public static final int EZ00243 = R.string.EZ00243;
    public static final int EZ00244 = R.string.EZ00244;
    public static final int EZ00245 = R.string.EZ00245;
    public static final int EZ00246 = R.string.EZ00246;
    public static final int EZ00247 = R.string.EZ00247;
    /**
     * There is no EZ00248 field before this one, so that code gets no text here.
     */
    public static final int EZ00249 = R.string.EZ00249;
    public static final int EZ00250 = R.string.EZ00250;
    public static final int EZ00251 = R.string.EZ00251;
    public static final int EZ00252 = R.string.EZ00252;
    public static final int EZ00253 = R.string.EZ00253;
    public static final int EZ00254 = R.string.EZ00254;
    /**
     * EZ00255 and EZ00256 are also missing between EZ00254 and this field.
     */
    public static final int EZ00257 = R.string.EZ00257;
    public static final int EZ00258 = R.string.EZ00258;
    public static final int EZ00259 = R.string.EZ00259;
    /**
     * To add a code, add the string resource and a field with the identical name. The field must
     * stay public static so the lookup by name can reach it.
     */
    public static final int EZ00260 = R.string.EZ00260;
}
