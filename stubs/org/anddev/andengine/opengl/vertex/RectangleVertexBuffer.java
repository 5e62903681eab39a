// Plain stand-in for AndEngine GLES1: vertex buffer type, only passed along
package org.anddev.andengine.opengl.vertex;

public class RectangleVertexBuffer {
}
