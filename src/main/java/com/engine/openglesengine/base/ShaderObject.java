/*
 * Groups a shader program handle with seven further int handles, all set by the constructor and
 * left public for direct reads and writes.
 */
package com.engine.openglesengine.base;

public class ShaderObject
{
	public int program;

	public int location;
	public int uv;

	//texture
	public int texture;

	//texture mask
	public int  textureMask;
	public int  color;
	public int  matrix;
	public int  channel;

	public ShaderObject(int programIn, int locationIn, int uvIn, int textureIn, int textureMaskIn,
	                    int colorIn, int matrixIn, int channelIn)
	{
		program = programIn;

		location = locationIn;
		uv = uvIn;

		texture = textureIn;

		textureMask = textureMaskIn;
		color = colorIn;
		matrix = matrixIn;
		channel = channelIn;
	}
	
}
