/*
 * Converts text to pinyin one char at a time through pinyin4j, using one output format that the
 * static block sets up once. toSpell and toSimpleSpell both go through spell, which differs only
 * in taking the whole first reading or just its first letter.
 */
package com.ralvalor.atp.uis.utils;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * 昵称拼音: 全拼(toSpell)与首字母简拼(toSimpleSpell), 小写无声调; 多音字取第一个读音,
 * 非汉字原样保留。
 */
public class SpellUtil {

    private static final HanyuPinyinOutputFormat FORMAT = new HanyuPinyinOutputFormat();

    static {
        FORMAT.setCaseType(HanyuPinyinCaseType.LOWERCASE);
        FORMAT.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        // WITH_V writes ü as the letter v, so 女 gives nv and the output stays plain ASCII.
        FORMAT.setVCharType(HanyuPinyinVCharType.WITH_V);
    }

    public static String toSpell(String str) {
        return spell(str, false);
    }

    public static String toSimpleSpell(String str) {
        return spell(str, true);
    }

    private static String spell(String str, boolean initialsOnly) {
        StringBuilder sb = new StringBuilder();
        // Works on UTF-16 chars, so a character outside the BMP arrives as two surrogates; a null
        // str throws here.
        for (char c : str.toCharArray()) {
            String[] pinyins = null;
            try {
                pinyins = PinyinHelper.toHanyuPinyinStringArray(c, FORMAT);
            } catch (BadHanyuPinyinOutputFormatCombination e) {
                // the format above is a valid combination
            }
            // pinyin4j gives null for chars it has no reading for, such as digits, letters or
            // punctuation, so they are appended as they are.
            if (pinyins == null || pinyins.length == 0) {
                sb.append(c);
            } else {
                // Example: 张三 gives zhangsan in full and zs as initials; substring(0, 1) keeps one
                // letter, so a zh initial becomes z.
                sb.append(initialsOnly ? pinyins[0].substring(0, 1) : pinyins[0]);
            }
        }
        return sb.toString();
    }
}
