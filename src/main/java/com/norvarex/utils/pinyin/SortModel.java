/*
 * Holds one list entry: a display name and the letter string that the comparator sorts on and
 * whose first character the adapter groups by.
 */
package com.norvarex.utils.pinyin;

/**
 * 排序列表的一项：名称及其拼音首字母
 */
public class SortModel {
    private String name;
    private String letters;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLetters() {
        return letters;
    }

    public void setLetters(String letters) {
        this.letters = letters;
    }
}
