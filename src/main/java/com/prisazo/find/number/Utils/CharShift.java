package com.prisazo.find.number.Utils;

public class CharShift {


    /**
     * get character content and convert there values
     *
     * @param sData String to encode
     * @return encoded string
     */
    public static String encodeShift(String sData) {

        StringBuilder tCode = new StringBuilder();

        for (char c : sData.toCharArray()) {

            int tCodeEle = charToCode(c);

            char tCodeElement = codeToChar(tCodeEle + 1);

            tCode.append(tCodeElement);
        }

        return tCode.toString();
    }


    /**
     * convert character value to number value to shift
     *
     * @param sData String to decode
     * @return decoded string
     */
    public static String decodeShift(String sData) {

        StringBuilder tCode = new StringBuilder();

        for (char c : sData.toCharArray()) {

            int tCodeEle = charToCode(c);

            char tCodeElement = codeToChar(tCodeEle - 1);
            tCode.append(tCodeElement);
        }

        return tCode.toString();
    }

    /**
     * convert character to decimal format
     *
     * @param aChar String character
     * @return decimal value
     */
    public static int charToCode(char aChar) {

        int tCode = (int) aChar;

        return tCode;
    }

    /**
     * convert decimal value to character
     *
     * @param aInt decimal value
     * @return character value
     */

    public static char codeToChar(int aInt) {

        char tChar = (char) aInt;

        return tChar;
    }

}
