/*
 * Gson target for one test question. The number, the question text and the options come straight
 * from JSON keys of the same names, and nothing else sets them.
 */
package com.dj.djmclient.ui.test.bean;

/**
 * One theory test question (Gson).
 */
public class TestQuestionData {
    private int number;
    private String question;
    private Options options;

    public int getNumber() {
        return number;
    }

    public String getQuestion() {
        return question;
    }

    public Options getOptions() {
        return options;
    }

    /**
     * The four option texts map to the JSON keys a to d; a key missing from the JSON leaves its
     * getter returning null.
     */
    public static class Options {
        private String a;
        private String b;
        private String c;
        private String d;

        public String getA() {
            return a;
        }

        public String getB() {
            return b;
        }

        public String getC() {
            return c;
        }

        public String getD() {
            return d;
        }
    }
}
