/*
 * Organisation-wide settings: a global asset URL and a string-to-string metadata map.
 */
package com.sportinginnovations.elreno.fan360.config;

import com.sportinginnovations.elreno.fan360.common.Fan360Model;

import java.util.Map;

/**
 * The organisation's app configuration.
 */
public class MainElrenoConfig extends Fan360Model {
    public String globalAssetUrl;
    public Map<String, String> globalAssetMetadata;
}
