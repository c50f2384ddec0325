/*
 * Extends the androidx FileProvider without adding or overriding anything, so all behaviour is
 * inherited.
 */
package com.dalnolor.tdc.common;

import androidx.core.content.FileProvider;

public class GenericFileProvider extends FileProvider {

}
