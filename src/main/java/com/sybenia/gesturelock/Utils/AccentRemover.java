/*
 * Folds lowercase Vietnamese vowels with diacritics, and 'đ', into their plain base letters. The
 * constructor joins the per-letter tables into one lookup string. mapChar finds a character's
 * index in that string and picks the base letter from the index range. removeAccents lowercases
 * the input and replaces each accented character throughout the text.
 */
package com.sybenia.gesturelock.Utils;

public class AccentRemover {

    private char[] aVariants = new char[]{'à', 'á', 'ạ', 'ả', 'ã', 'â', 'ầ', 'ấ', 'ậ', 'ẩ', 'ẫ', 'ă', 'ằ', 'ắ', 'ặ', 'ẳ', 'ẵ'};

    private char[] dStroke = new char[]{'đ', ' '};

    private char[] eVariants = new char[]{'ê', 'ề', 'ế', 'ệ', 'ể', 'ễ', 'è', 'é', 'ẹ', 'ẻ', 'ẽ'};

    private char[] iVariants = new char[]{'ì', 'í', 'ị', 'ỉ', 'ĩ'};

    private char[] oVariants = new char[]{'ò', 'ó', 'ọ', 'ỏ', 'õ', 'ô', 'ồ', 'ố', 'ộ', 'ổ', 'ỗ', 'ơ', 'ờ', 'ớ', 'ợ', 'ở', 'ỡ'};

    private char[] uVariants = new char[]{'ù', 'ú', 'ụ', 'ủ', 'ũ', 'ư', 'ừ', 'ứ', 'ự', 'ử', 'ữ'};

    private char[] yVariants = new char[]{'ỳ', 'ý', 'ỵ', 'ỷ', 'ỹ'};

    private String allChars;

    private char[][] tables;

    public AccentRemover() {
        tables = new char[][] {aVariants, eVariants, iVariants, oVariants, uVariants, yVariants, dStroke};

        // The order of this concatenation fixes the index ranges that mapChar relies on: a at
        // 0–16, e at 17–27, i at 28–32, o at 33–49, u at 50–60, y at 61–65, 'đ' at 66 and the
        // space at 67, 68 characters in all. Changing any table's length or order shifts these
        // ranges.
        allChars = String.valueOf(this.aVariants, 0, this.aVariants.length) + String.valueOf(this.eVariants, 0, this.eVariants.length)
                + String.valueOf(this.iVariants, 0, this.iVariants.length) + String.valueOf(this.oVariants, 0, this.oVariants.length)
                + String.valueOf(this.uVariants, 0, this.uVariants.length) + String.valueOf(this.yVariants, 0, this.yVariants.length) + String.valueOf(this.dStroke, 0, this.dStroke.length);
    }

    /**
     * A character that is not in the lookup leaves i at 68, which fails the i <= 67 test, so it
     * comes back unchanged. For example, 'ộ' sits at index 41 in the o range and maps to 'o'.
     */
    private char mapChar(char c) {
        if (c == ' ')
            return ' ';

        //find 'c' in allChars array
        int i = 0;
        while (i < allChars.length() && allChars.charAt(i) != c) i++;

        //map the index to its base letter
        if (i >= 0)
            if (i <= 67)
                if (i != 66) {
                    if (i >= 0 && i <= 16)
                        c = 'a';
                    else if (i >= 17 && i <= 27)
                        c = 'e';
                    else if (i >= 28 && i <= 32)
                        c = 'i';
                    else if (i >= 33 && i <= 49)
                        c = 'o';
                    else if ((i >= 50 && i <= 60))
                        c = 'u';
                    else if (i >= 61 && i <= 65)
                        c = 'y';
                } else
                    c = 'd';

        return c;
    }


    /**
     * A null src throws at toLowerCase. For "Đà" the text is lowered to "đà"; 'đ' maps to 'd',
     * giving "dà", and then 'à' maps to 'a', giving "da". Each replace swaps one char for one
     * char, so the length and the loop index stay aligned. Later copies of an accented character
     * have already become a–z, so each accented character is looked up only once.
     */
    public String removeAccents(String src) {
        String loText = src.toLowerCase();
        Character[] result = new Character[loText.length()];
        for (int i = 0; i < loText.length(); i++) {
            char c = loText.charAt(i);
            if (c >= 'a' && c <= 'z')
                continue;
            char newChar = mapChar(c);
            if (c != ' ') {
                loText = loText.replace(c, newChar);
            }
        }
        return loText;
    }
}
