package com.dornera.insurance.util.pinyin;

import com.dornera.insurance.moder.Client;

import java.util.Comparator;

/**
 * Orders clients by their initial letter, then by the second and third letters of the pinyin;
 * "#" (not a letter) comes after every letter.
 */
public class PinyinComparator implements Comparator<Client> {

    @Override
    public int compare(Client o1, Client o2) {
        int result = compareLetter(o1.getLetter(), o2.getLetter());
        if (result == 0) {
            result = compareLetter(o1.getLetter2(), o2.getLetter2());
        }
        if (result == 0) {
            result = compareLetter(o1.getLetter3(), o2.getLetter3());
        }
        return result;
    }

    private int compareLetter(String l1, String l2) {
        if (l1.equals(l2)) {
            return 0;
        }
        if (l1.equals("#")) {
            return 1;
        }
        if (l2.equals("#")) {
            return -1;
        }
        return l1.compareTo(l2);
    }
}
