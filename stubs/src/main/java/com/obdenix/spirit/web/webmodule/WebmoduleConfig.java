/*
 * Stand-in for the maker's web modules: the home-page configuration of a user.
 */
package com.obdenix.spirit.web.webmodule;

public class WebmoduleConfig {

    private final WebmoduleLayout layout;

    public WebmoduleConfig(WebmoduleLayout layout) {
        this.layout = layout;
    }

    public WebmoduleLayout getLayout() {
        return layout;
    }
}
