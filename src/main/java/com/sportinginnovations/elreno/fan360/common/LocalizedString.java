package com.sportinginnovations.elreno.fan360.common;

import java.util.Map;

/**
 * Text in the default language with its translations keyed by language code ("es", "fr").
 */
public class LocalizedString extends Fan360Model {
    public String text;
    public Map<String, String> translations;
}
