// Part of the stand-in for Sun's XACML 2.0 (stubs/).
package com.sun.xacml.finder.impl;

import com.sun.xacml.finder.AttributeFinderModule;

/** Selectors are not read by this stand-in, so this module supports nothing. */
public class SelectorModule extends AttributeFinderModule {
}
