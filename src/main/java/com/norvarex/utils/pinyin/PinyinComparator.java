/*
 * Sorts SortModel items by their letter section, with "#" placed after every letter. Within one
 * section it sorts by the full pinyin of the name.
 */
package com.norvarex.utils.pinyin;

import java.util.Comparator;

/**
 * 按首字母排序，"#" 排在最后
 */
public class PinyinComparator implements Comparator<SortModel> {

    @Override
    public int compare(SortModel o1, SortModel o2) {
        // Items with the same letter are ordered by whole pinyin, so "zhang" comes before "zhao".
        if (o1.getLetters().equals(o2.getLetters())) {
            return PinyinUtils.getPingYin(o1.getName()).compareTo(PinyinUtils.getPingYin(o2.getName()));
        } else if (o1.getLetters().equals("#")) {
            return 1;
        } else if (o2.getLetters().equals("#")) {
            return -1;
        }
        return o1.getLetters().compareTo(o2.getLetters());
    }
}
