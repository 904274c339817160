package com.ixlario.wordscramble;

import java.util.Arrays;

public class WordVerifier
{
    private String[] words;

    public WordVerifier(String[] words)
    {
        super();

        this.words = words;
    }

    /**
     * Verifies a string is a word or not
     * @param word
     * @return true if word is verified. Otherwise, false
     */
    public boolean  verifyWord(String word)
    {
        word = word.toLowerCase();
        // Arrays.binarySearch needs words sorted ascending, and the entries must be lowercase to
        // match.
        int wordIndex = Arrays.binarySearch(words, word);
        return wordIndex >=0;
    }
}
