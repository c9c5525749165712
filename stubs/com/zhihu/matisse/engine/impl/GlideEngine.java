// Stand-in for Matisse ~0.5's engine.impl.GlideEngine (library not served): the Glide-based
// ImageEngine the app passes to SelectionCreator.imageEngine.
package com.zhihu.matisse.engine.impl;

import com.zhihu.matisse.engine.ImageEngine;

public class GlideEngine implements ImageEngine {
}
