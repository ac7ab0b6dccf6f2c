/*
 * Maps short index codes, such as "uv" or "ct", to the string array resource that holds their
 * brief texts, and converts a brief text back into its position in that array.
 * indicesCodeFromBrief calls indicesId with TYPE_BRIEF, loads the array from resources and returns
 * the index of the first equal entry. indicesId is one if/else chain with one branch per code
 * constant; within each branch only the TYPE_BRIEF case sets an id, so any other type, or an
 * unknown code, gives 0.
 */
package com.allavik.wqqx.utils;

import android.content.Context;
import android.text.TextUtils;

import com.allavik.wqqx.R;

public class IndicesUtil {
	/**
	 * The code strings are matched exactly and case-sensitively against the filename argument of
	 * indicesId; each of the 27 constants has its own branch there.
	 */
	public static final String INDICES_CHUAN_YI = "ct";
	public static final String INDICES_DIAO_YU = "dy";
	public static final String INDICES_GAN_MAO = "gm";
	public static final String INDICES_HUA_CHUAN = "hc";
	public static final String INDICES_KONG_TIAO = "ac";
	public static final String INDICES_KONG_QI_WU_RANG = "pl";
	public static final String INDICES_CHEN_LIAN = "cl";
	public static final String INDICES_FANG_FENG_ZHENG = "pk";
	public static final String INDICES_JIAO_TONG = "jt";
	public static final String INDICES_LU_KUANG = "lk";
	public static final String INDICES_LIANG_SHAI = "ls";
	public static final String INDICES_LV_YOU = "tr";
	public static final String INDICES_MEI_FA = "mf";
	public static final String INDICES_PI_JIU = "pj";
	public static final String INDICES_HUA_ZHUANG = "pp";
	public static final String INDICES_GUANG_JIE = "gj";
	public static final String INDICES_FANG_SHAI = "fs";
	public static final String INDICES_XI_CHE = "xc";
	public static final String INDICES_XIN_QING = "xq";
	public static final String INDICES_YE_SHENG_HUO = "nl";
	public static final String INDICES_FENG_HAN = "wc";
	public static final String INDICES_YUN_DONG = "yd";
	public static final String INDICES_ZI_WAI_XIAN = "uv";
	public static final String INDICES_SHU_SHI_DU = "co";
	public static final String INDICES_YUE_HUI = "yh";
	public static final String INDICES_ZHONG_SHU = "zs";
	public static final String INDICES_YU_SAN = "ys";
	/**
	 * Selectors for indicesId; only TYPE_BRIEF currently produces a resource id.
	 */
	public static final int TYPE_NAME = 0;
	public static final int TYPE_IMAGE = 1;
	public static final int TYPE_DESCRIPTION = 2;
	public static final int TYPE_TIPS = 3;
	public static final int TYPE_BRIEF = 4;
	/**
	 * Has no case in any branch of indicesId, so asking for it always returns 0.
	 */
	public static final int TYPE_COLOR_LEVEL = 5;

	/**
	 * Example: indicesCodeFromBrief(ctx, b, "uv") gets R.array.indices_brief_zwx, and if b equals
	 * the third entry of that array the result is 2. A brief that matches nothing also returns 0,
	 * the same as a match on the first entry.
	 */
	public static final int indicesCodeFromBrief(Context context, String brief, String filename) {
		int code = 0;
		// filename must be one of the code constants, because for any other value the id is 0,
		// which is not a valid resource id, and getStringArray throws Resources.NotFoundException.
		int arrayId = indicesId(filename, TYPE_BRIEF);
		String[] briefs = context.getResources().getStringArray(arrayId);
		for (int i = 0, len = briefs.length; i < len; i++) {
			// TextUtils.equals accepts nulls, so a null brief only matches a null entry, which
			// string array resources do not contain, and the result stays 0.
			if (TextUtils.equals(brief, briefs[i])) {
				code = i;
				break;
			}
		}
		return code;
	}

	/**
	 * Returns an R.array id or 0; callers must treat 0 as "no resource" and not pass it to
	 * Resources.
	 */
	public static final int indicesId(String filename, int type) {
		int id = 0;
		// The branches are tested in order until one matches; a null filename matches none, since
		// none of the constants is null.
		if (TextUtils.equals(filename, INDICES_CHEN_LIAN)) {
			switch (type) {
			// These case labels are empty, so TYPE_NAME, TYPE_IMAGE, TYPE_DESCRIPTION and
			// TYPE_TIPS leave id at 0 in this branch and in every branch below.
			case TYPE_NAME:
				break;
			case TYPE_IMAGE:
				break;
			case TYPE_DESCRIPTION:
				break;
			case TYPE_BRIEF:
				// The only assignment in this switch; each branch follows the same pattern, with
				// its own brief array.
				id = R.array.indices_brief_cl;
				break;
			case TYPE_TIPS:

				break;
			}

		} else if (TextUtils.equals(filename, INDICES_CHUAN_YI)) {
			switch (type) {
			case TYPE_NAME:
				break;
			case TYPE_IMAGE:
				break;
			case TYPE_DESCRIPTION:
				break;
			case TYPE_BRIEF:
				id = R.array.indices_brief_cy;
				break;
			case TYPE_TIPS:

				break;
			}

		} else if (TextUtils.equals(filename, INDICES_DIAO_YU)) {
			switch (type) {
			case TYPE_NAME:
				break;
			case TYPE_IMAGE:
				break;
			case TYPE_DESCRIPTION:
				break;
			case TYPE_BRIEF:
				id = R.array.indices_brief_dy;
				break;
			case TYPE_TIPS:

				break;
			}

		} else if (TextUtils.equals(filename, INDICES_FANG_FENG_ZHENG)) {
			switch (type) {
			case TYPE_NAME:
				break;
			case TYPE_IMAGE:
				break;
			case TYPE_DESCRIPTION:
				break;
			case TYPE_BRIEF:
				id = R.array.indices_brief_ffz;
				break;
			case TYPE_TIPS:

				break;
			}

		} else if (TextUtils.equals(filename, INDICES_FANG_SHAI)) {
			switch (type) {
			case TYPE_NAME:
				break;
			case TYPE_IMAGE:
				break;
			case TYPE_DESCRIPTION:
				break;
			case TYPE_BRIEF:
				id = R.array.indices_brief_fs;
				break;
			case TYPE_TIPS:

				break;
			}

		} else if (TextUtils.equals(filename, INDICES_FENG_HAN)) {
			switch (type) {
			case TYPE_NAME:
				break;
			case TYPE_IMAGE:
				break;
			case TYPE_DESCRIPTION:
				break;
			case TYPE_BRIEF:
				id = R.array.indices_brief_fh;
				break;
			case TYPE_TIPS:

				break;
			}

		} else if (TextUtils.equals(filename, INDICES_GAN_MAO)) {
			switch (type) {
			case TYPE_NAME:
				break;
			case TYPE_IMAGE:
				break;
			case TYPE_DESCRIPTION:
				break;
			case TYPE_BRIEF:
				id = R.array.indices_brief_gm;
				break;
			case TYPE_TIPS:

				break;
			}

		} else if (TextUtils.equals(filename, INDICES_GUANG_JIE)) {
			switch (type) {
			case TYPE_NAME:
				break;
			case TYPE_IMAGE:
				break;
			case TYPE_DESCRIPTION:
				break;
			case TYPE_BRIEF:
				id = R.array.indices_brief_gj;
				break;
			case TYPE_TIPS:

				break;
			}

		} else if (TextUtils.equals(filename, INDICES_HUA_CHUAN)) {
			switch (type) {
			case TYPE_NAME:
				break;
			case TYPE_IMAGE:
				break;
			case TYPE_DESCRIPTION:
				break;
			case TYPE_BRIEF:
				id = R.array.indices_brief_hc;
				break;
			case TYPE_TIPS:

				break;
			}

		} else if (TextUtils.equals(filename, INDICES_HUA_ZHUANG)) {
			switch (type) {
			case TYPE_NAME:
				break;
			case TYPE_IMAGE:
				break;
			case TYPE_DESCRIPTION:
				break;
			case TYPE_BRIEF:
				id = R.array.indices_brief_hz;
				break;
			case TYPE_TIPS:

				break;
			}

		} else if (TextUtils.equals(filename, INDICES_JIAO_TONG)) {
			switch (type) {
			case TYPE_NAME:
				break;
			case TYPE_IMAGE:
				break;
			case TYPE_DESCRIPTION:
				break;
			case TYPE_BRIEF:
				id = R.array.indices_brief_jt;
				break;
			case TYPE_TIPS:

				break;
			}

		} else if (TextUtils.equals(filename, INDICES_KONG_QI_WU_RANG)) {
			// The same layout holds here: the code constant selects the branch and only TYPE_BRIEF
			// picks an array.
			switch (type) {
			case TYPE_NAME:
				break;
			case TYPE_IMAGE:
				break;
			case TYPE_DESCRIPTION:
				break;
			case TYPE_BRIEF:
				id = R.array.indices_brief_kqwr;
				break;
			case TYPE_TIPS:

				break;
			}

		} else if (TextUtils.equals(filename, INDICES_KONG_TIAO)) {
			switch (type) {
			case TYPE_NAME:
				break;
			case TYPE_IMAGE:
				break;
			case TYPE_DESCRIPTION:
				break;
			case TYPE_BRIEF:
				id = R.array.indices_brief_kt;
				break;
			case TYPE_TIPS:

				break;
			}

		} else if (TextUtils.equals(filename, INDICES_LIANG_SHAI)) {
			switch (type) {
			case TYPE_NAME:
				break;
			case TYPE_IMAGE:
				break;
			case TYPE_DESCRIPTION:
				break;
			case TYPE_BRIEF:
				id = R.array.indices_brief_ls;
				break;
			case TYPE_TIPS:

				break;
			}

		} else if (TextUtils.equals(filename, INDICES_LU_KUANG)) {
			switch (type) {
			case TYPE_NAME:
				break;
			case TYPE_IMAGE:
				break;
			case TYPE_DESCRIPTION:
				break;
			case TYPE_BRIEF:
				id = R.array.indices_brief_lk;
				break;
			case TYPE_TIPS:

				break;
			}

		} else if (TextUtils.equals(filename, INDICES_LV_YOU)) {
			switch (type) {
			case TYPE_NAME:
				break;
			case TYPE_IMAGE:
				break;
			case TYPE_DESCRIPTION:
				break;
			case TYPE_BRIEF:
				id = R.array.indices_brief_ly;
				break;
			case TYPE_TIPS:

				break;
			}

		} else if (TextUtils.equals(filename, INDICES_MEI_FA)) {
			switch (type) {
			case TYPE_NAME:
				break;
			case TYPE_IMAGE:
				break;
			case TYPE_DESCRIPTION:
				break;
			case TYPE_BRIEF:
				id = R.array.indices_brief_mf;
				break;
			case TYPE_TIPS:

				break;
			}

		} else if (TextUtils.equals(filename, INDICES_PI_JIU)) {
			switch (type) {
			case TYPE_NAME:
				break;
			case TYPE_IMAGE:
				break;
			case TYPE_DESCRIPTION:
				break;
			case TYPE_BRIEF:
				id = R.array.indices_brief_pj;
				break;
			case TYPE_TIPS:

				break;
			}

		} else if (TextUtils.equals(filename, INDICES_SHU_SHI_DU)) {
			switch (type) {
			case TYPE_NAME:
				break;
			case TYPE_IMAGE:
				break;
			case TYPE_DESCRIPTION:
				break;
			case TYPE_BRIEF:
				id = R.array.indices_brief_ssd;
				break;
			case TYPE_TIPS:

				break;
			}

		} else if (TextUtils.equals(filename, INDICES_XI_CHE)) {
			switch (type) {
			case TYPE_NAME:
				break;
			case TYPE_IMAGE:
				break;
			case TYPE_DESCRIPTION:
				break;
			case TYPE_BRIEF:
				id = R.array.indices_brief_xc;
				break;
			case TYPE_TIPS:

				break;
			}

		} else if (TextUtils.equals(filename, INDICES_XIN_QING)) {
			switch (type) {
			case TYPE_NAME:
				break;
			case TYPE_IMAGE:
				break;
			case TYPE_DESCRIPTION:
				break;
			case TYPE_BRIEF:
				id = R.array.indices_brief_xq;
				break;
			case TYPE_TIPS:

				break;
			}

		} else if (TextUtils.equals(filename, INDICES_YE_SHENG_HUO)) {
			switch (type) {
			case TYPE_NAME:
				break;
			case TYPE_IMAGE:
				break;
			case TYPE_DESCRIPTION:
				break;
			case TYPE_BRIEF:
				id = R.array.indices_brief_ysh;
				break;
			case TYPE_TIPS:

				break;
			}

		} else if (TextUtils.equals(filename, INDICES_YU_SAN)) {
			// Unlike most branches, the TYPE_TIPS case here has no blank line before its break,
			// but the result is the same: id stays 0.
			switch (type) {
			case TYPE_NAME:
				break;
			case TYPE_IMAGE:
				break;
			case TYPE_DESCRIPTION:
				break;
			case TYPE_BRIEF:
				id = R.array.indices_brief_ys;
				break;
			case TYPE_TIPS:
				break;
			}

		} else if (TextUtils.equals(filename, INDICES_YUE_HUI)) {
			switch (type) {
			case TYPE_NAME:
				break;
			case TYPE_IMAGE:
				break;
			case TYPE_DESCRIPTION:
				break;
			case TYPE_BRIEF:
				id = R.array.indices_brief_yh;
				break;
			case TYPE_TIPS:

				break;
			}

		} else if (TextUtils.equals(filename, INDICES_YUN_DONG)) {
			switch (type) {
			case TYPE_NAME:
				break;
			case TYPE_IMAGE:
				break;
			case TYPE_DESCRIPTION:
				break;
			case TYPE_BRIEF:
				id = R.array.indices_brief_yd;
				break;
			case TYPE_TIPS:

				break;
			}

		} else if (TextUtils.equals(filename, INDICES_ZHONG_SHU)) {
			switch (type) {
			case TYPE_NAME:
				break;
			case TYPE_IMAGE:
				break;
			case TYPE_DESCRIPTION:
				break;
			case TYPE_BRIEF:
				id = R.array.indices_brief_zs;
				break;
			case TYPE_TIPS:

				break;
			}

		} else if (TextUtils.equals(filename, INDICES_ZI_WAI_XIAN)) {
			// Last branch in the chain; a filename equal to none of the 27 codes skips every
			// branch.
			switch (type) {
			case TYPE_NAME:
				break;
			case TYPE_IMAGE:
				break;
			case TYPE_DESCRIPTION:
				break;
			case TYPE_BRIEF:
				id = R.array.indices_brief_zwx;
				break;
			case TYPE_TIPS:

				break;
			}

		}
		// Returns 0 for an unknown code, a null filename or any type other than TYPE_BRIEF, and
		// the array id otherwise.
		return id;
	}
}
