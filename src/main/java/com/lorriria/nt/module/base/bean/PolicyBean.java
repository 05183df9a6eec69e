package com.lorriria.nt.module.base.bean;

/**
 * The agreement shown by NewPolicyActivity: tab titles, the lead words under the tabs ("text"
 * split at '|' around the protocol and privacy words), the button texts, and the two documents,
 * each a list of sections whose text runs may carry a colour.
 */
public class PolicyBean {
    public Title title;
    public LeadWords leadwords;
    public BtnContent btnContent;
    public Content content;

    public static class Title {
        public String protocol;
        public String privacy;
    }

    public static class LeadWords {
        public String text;
        public String protocol;
        public String privacy;
    }

    public static class BtnContent {
        public String yes;
        public String no;
    }

    public static class Content {
        public Protocol[] protocol;
        public Protocol[] privacy;
    }

    public static class Protocol {
        public String name;
        public String text;
        public TextConfig[] textConfig;
    }

    public static class TextConfig {
        public String text;
        public Attr attr;
    }

    public static class Attr {
        public String color;
    }
}
