package com.galtarel.shamir.utils.objects;

/**
 * One entry of the language choice: the name shown to the user and the language code that is
 * stored and applied.
 */
public class LanguageObject {

    private String languageName;
    private String languageCode;

    public LanguageObject(String languageName, String languageCode) {
        this.languageName = languageName;
        this.languageCode = languageCode;
    }

    public String getLanguageName() {
        return languageName;
    }

    public String getLanguageCode() {
        return languageCode;
    }
}
