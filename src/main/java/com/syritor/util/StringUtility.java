package com.syritor.util;

import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringUtility {

    public static String firstLetterCaps(String data) {
        if (data != null && !data.isEmpty()) {
            return data.substring(0, 1).toUpperCase() + data.substring(1);
        } else if (data != null) {
            return data;
        } else return "";
    }


    /**
     * Highlights the characters of query that belong to its longest common
     * subsequence with data.
     *
     * @param query text to highlight
     * @param data  text to compare against
     * @param color highlight color
     * @return query with the common characters colored.
     */
    public static SpannableStringBuilder highlightLCS(String query, String data, int color) {
        String commonMatchText = lcs(query.toLowerCase(), data.toLowerCase());
        String queryLower = query.toLowerCase();
        SpannableStringBuilder htmlTextToSpan = new SpannableStringBuilder();
        htmlTextToSpan.append(query);
        for (int queryLetterIndex = 0; queryLetterIndex < queryLower.length() && commonMatchText.length() > 0; queryLetterIndex++) {
            if (queryLower.charAt(queryLetterIndex) == commonMatchText.charAt(0)) {
                htmlTextToSpan.setSpan(new ForegroundColorSpan(color), queryLetterIndex, queryLetterIndex + 1,0);
                commonMatchText = commonMatchText.substring(1);

            }
        }
        return htmlTextToSpan;
    }

    /**
     * Longest common subsequence of two strings.
     *
     * @param str1 the first string
     * @param str2 the second string
     * @return the longest common subsequence
     */
    public static String lcs(String str1, String str2) {
        // create a grid to compare characters
        int[][] grid = new int[str1.length() + 1][str2.length() + 1];
        // fill in the grid
        for (int i = 0; i < str1.length(); i++)
            for (int j = 0; j < str2.length(); j++)
                if (str1.charAt(i) == str2.charAt(j))
                    grid[i + 1][j + 1] = grid[i][j] + 1;
                else
                    grid[i + 1][j + 1] = Math.max(grid[i + 1][j], grid[i][j + 1]);

        StringBuffer sb = new StringBuffer();
        // read the common subsequence out from the grid
        for (int x = str1.length(), y = str2.length();
             x != 0 && y != 0; ) {
            if (grid[x][y] == grid[x - 1][y])
                x--;
            else if (grid[x][y] == grid[x][y - 1])
                y--;
            else {

                sb.append(str1.charAt(x - 1));

                x--;
                y--;
            }
        }

        return sb.reverse().toString();
    }

    private static boolean stringNotNull(final String string) {
        return string != null;
    }

    private static boolean stringNotEmpty(final String string) {
        return !(string.isEmpty());
    }

    public static boolean validateString(final String string) {
        return (stringNotNull(string) && stringNotEmpty(string));
    }

    public static boolean validateString(final String... stringArray) {
        for (String string : stringArray) {
            if (!(stringNotNull(string) && stringNotEmpty(string))) {
                return false;
            }
        }
        return true;
    }
    public static List<String>  extractUrls(String input)
    {
        List<String> result = new ArrayList<String>();

        String regex = "((https?|http|ftp|gopher|telnet|file):((//)|(\\\\))+[\\w\\d:#@%/;$()~_?\\+-=\\\\\\.&]*)";

        Pattern pattern = Pattern.compile(regex, Pattern.CASE_INSENSITIVE);
        Matcher urlMatcher = pattern.matcher(input);

        while (urlMatcher.find())
        {
        result.add(input.substring(urlMatcher.start(0),  urlMatcher.end(0)));
        }

        return result;
    }
}
