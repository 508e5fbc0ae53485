/*
 * Builder produces an empty style, and the private constructor leaves the builder as the only way
 * to get one.
 */
package com.belsarix.drawables;

/**
 * Styling for a TemplateView. The app uses only the default style, so it carries no options.
 */
public class NativeTemplateStyle {

    private NativeTemplateStyle() {
    }

    public static class Builder {

        public Builder() {
        }

        public NativeTemplateStyle build() {
            return new NativeTemplateStyle();
        }
    }
}
