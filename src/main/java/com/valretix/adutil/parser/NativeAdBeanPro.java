package com.valretix.adutil.parser;

import java.util.List;

/**
 * A cached native ad handed to the game: which platform and block it is for, and its images.
 */
public class NativeAdBeanPro {
    public String platformName;
    public String ourBlockId;
    /**
     * The fields are public and unchecked, and imageUrl stays null until assigned.
     */
    public List<String> imageUrl;
}
