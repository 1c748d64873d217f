package com.quavitix.jubajia.utils;

import io.rong.imkit.DefaultExtensionModule;

/**
 * The app's chat input module, registered in place of the default one.
 */
public class SampleExtensionModule extends DefaultExtensionModule {
}
