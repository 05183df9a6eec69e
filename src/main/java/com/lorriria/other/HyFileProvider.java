/*
 * Subclasses FileProvider without adding any behaviour of its own.
 */
package com.lorriria.other;

import androidx.core.content.FileProvider;

public class HyFileProvider extends FileProvider {
}
