// Stand-in for Matisse ~0.5's engine.ImageEngine (library not served): the image loader that
// Matisse's grid screen would use. The system picker that stands in for that screen loads its own
// images, so no loading member is called here.
package com.zhihu.matisse.engine;

public interface ImageEngine {
}
