/*
 * Exposes one eagerly created instance through getInstance; the private constructor stops any
 * other being made.
 */
package com.ralnelor.cheche.android.util;

/**
 * 汉字转拼音的类（单例），转换由 CnToSpell 完成
 */
public class CharacterParser {

    private static CharacterParser characterParser = new CharacterParser();

    private CharacterParser() {
    }

    public static CharacterParser getInstance() {
        return characterParser;
    }
}
