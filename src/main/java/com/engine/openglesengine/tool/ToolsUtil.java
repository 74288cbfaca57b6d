/*
 * A lazily created singleton of helpers for an OpenGL ES engine. It fills NIO buffers for GL,
 * blends fixed 4x4 hue matrices, and maps screen pixels to coordinates in the -1..1 range with the
 * origin at the centre and y flipped. It also rotates points, builds triangle vertex lists for
 * pies and polygons, checks powers of two and primes, and writes a bitmap as PNG to external
 * storage. The one-argument coordinate converters read the screen size from GlobalData, so that
 * must be set before they are called.
 */
package com.engine.openglesengine.tool;

import android.graphics.Bitmap;
import android.os.Environment;

import com.engine.openglesengine.base.GlobalData;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.Buffer;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

/**
 * 全局工具类
 */
public class ToolsUtil {

	/**
	 * Identity matrix; it and the five tables below are the key matrices that calculateHueMatrix
	 * blends between, one every 60 degrees of hue.
	 */
	private final float[] HUE_NORMAL = { 1f, 0f, 0f, 0f, 
			 							 0f, 1f, 0f, 0f, 
			 							 0f, 0f, 1f, 0f, 
			 							 0f, 0f, 0f, 1f };
	private final float[] HUE_RED_BLUE = { 1f, 0f, 0f, 0f, 
										   0f, 1f, 0f, 0f, 
										   1f, 0f, 0f, 0f, 
										   0f, 0f, 0f, 1f };
	
	private final float[] HUE_BLUE = { 0f, 1f, 0f, 0f,
									   0f, 1f, 0f, 0f,
									   1f, 0f, 0f, 0f,
									   0f, 0f, 0f, 1f };
	
	private final float[] HUE_BLUE_GREEN = { 0f, 1f, 0f, 0f, 
					 						 1f, 0f, 0f, 0f, 
					 						 1f, 0f, 0f, 0f, 
					 						 0f, 0f, 0f, 1f };
	
	private final float[] HUE_RED_GREEN = { 1f, 0f, 0f, 0f,
									        1f, 0f, 0f, 0f,
									        0f, 1f, 0f, 0f,
									        0f, 0f, 0f, 1f };
	
	private final float[] HUE_GREEN= { 0f, 1f, 0f, 0f,
									   1f, 0f, 0f, 0f,
				 					   0f, 1f, 0f, 0f, 
				 					   0f, 0f, 0f, 1f };

	private static ToolsUtil instance;
	private ToolsUtil(){}
	
	/**
	 * Creates the instance on the first call and returns that same object on every later call.
	 */
	public static ToolsUtil getInstance()
	{
		if(instance == null)
		{
			instance = new ToolsUtil();
		}
		return instance;
	}
	
	/**
	 * 将数据绑定到FloatBuffer
	 * @param buffer
	 * @param data
	 */
	public void bindFloatData(FloatBuffer buffer, final float[] data)
	{
		// A buffer smaller than the data is left untouched with no error; otherwise clear resets
		// position and limit, so put writes from index 0, and rewinding to 0 lets GL read from the
		// start.
		if(buffer.capacity() < data.length) return;
		
	    ((Buffer) buffer).clear();
	    buffer.put(data);
	    ((Buffer) buffer).position(0);
	}
	
	/**
	 * 将数据绑定到ShortBuffer
	 * @param buffer
	 * @param data
	 */
	public void bindShortData(ShortBuffer buffer, final short[] data)
	{
		// Same as bindFloatData: a too-small buffer is skipped, otherwise the data is written from
		// index 0 and the position rewound.
		if(buffer.capacity() < data.length) return;
		
	    ((Buffer) buffer).clear();
	    buffer.put(data);
	    ((Buffer) buffer).position(0);
	}
	
	/**
	 * 计算色调矩阵
	 * @param hue_matrix
	 * @param hue -180度至180度
	 */
	public void calculateHueMatrix(float[] hue_matrix, int hue)
	{
		// A null or short array is left unchanged; out-of-range hues are clamped to the nearest
		// end.
		if(hue_matrix == null || hue_matrix.length < 16) return;
		
		if(hue < -180) hue = -180;
		else if(hue > 180) hue = 180;
		
		if(hue == 0)
		{
			System.arraycopy(HUE_NORMAL, 0, hue_matrix, 0, 16);
			return;
		}
		
		float[] start_model;
		float[] end_model;
		float rate;
		
		// The hue range is cut into 60-degree bands, each blending two neighbouring tables, with
		// rate running 0..1 across the band; neighbouring bands share their end table, so the
		// result is continuous and both -180 and 180 give HUE_BLUE_GREEN.
		if(hue >= -120)
		{
			if(hue < -60) 
			{
				start_model = HUE_RED_BLUE;
				end_model = HUE_BLUE;
				// For example, hue -90 gives rate (-90+60)/-60 = 0.5, halfway between HUE_RED_BLUE
				// and HUE_BLUE.
				rate = 1f * (hue + 60) / -60;
			}
			else 
			{
				if(hue < 0)  
				{
					start_model = HUE_NORMAL;
					end_model = HUE_RED_BLUE;
					rate = 1f * (hue) / -60;
				}
				else if(hue <= 60)  
				{
					start_model = HUE_NORMAL;
					end_model  = HUE_RED_GREEN;
					rate = 1f * (hue) / 60;
				}
				else if(hue <= 120)  
				{
					start_model = HUE_RED_GREEN;
					end_model = HUE_GREEN;
					rate = 1f * (hue - 60) / 60;
				}
				else	
				{
					start_model = HUE_GREEN;
					end_model = HUE_BLUE_GREEN;
					rate = 1f * (hue - 120) / 60;
				}
			}
		}
		else
		{
			// -180 ~ -120
			start_model = HUE_BLUE;
			// For example, hue -150 gives rate (-150+120)/-60 = 0.5; hue -120 falls in the band
			// above with rate 1, which also yields HUE_BLUE.
			end_model = HUE_BLUE_GREEN;
			rate = 1f * (hue + 120) / -60;
		}
		
		for(int i=0; i<16; i++)
		{
			// Element-wise linear interpolation from start_model toward end_model.
			hue_matrix[i] = start_model[i] + rate * (end_model[i] - start_model[i]);
		}
	}

	/**
	 * [0, 255] ->[0, 1]
	 * @param color [0, 255]
	 * @return [0, 1]
	 */
	public float convertColor(int color)
	{
		// No clamping: 255 gives 1.0, 128 gives about 0.502, and values above 255 give more than
		// 1.
		return 1f * color / 255;
	}

	/**
	 * 屏幕坐标 ->OpenGL坐标
	 * @param coord_x
	 * @param screen_width
	 * @return
	 */
	public float convertCoordinateX(float coord_x, int screen_width)
	{
		// Half the width comes from a shift, so odd widths round down; with width 1080, x=0 gives
		// -1, x=540 gives 0 and x=1080 gives 1.
		int width = screen_width >> 1;
		return (coord_x - width) / width;
	}
	
	/**
	 * 屏幕坐标 ->OpenGL坐标
	 * @param coord_y
	 * @param screen_height
	 * @return
	 */
	public float convertCoordinateY(float coord_y, int screen_height)
	{
		int height = screen_height >> 1;
		// The y axis is flipped: with height 1920, y=0 gives 1 and y=1920 gives -1.
		return (height - coord_y) / height;
	}

	/**
	 * 计算绕顺时针旋转后点的x坐标
	 * @param x
	 * @param y
	 * @param center_x
	 * @param center_y
	 * @param degrees_clock
	 * @return
	 */
	public float getClockwisePointX(float x, float y, 
			float center_x, float center_y, float degrees_clock)
	{
		// Rotation about the centre; with screen y pointing down, the relative point (1,0) turned
		// by 90 degrees lands at (0,1), below the centre, which is clockwise on screen.
		double radians = degrees_clock * Math.PI / 180;
		return (float)(center_x 
				+ (x - center_x) * Math.cos(radians)
				- (y - center_y) * Math.sin(radians));
	}

	/**
	 * 计算绕顺时针旋转后点的y坐标
	 * @param x
	 * @param y
	 * @param center_x
	 * @param center_y
	 * @param degrees_clock
	 * @return
	 */
	public float getClockwisePointY(float x, float y, float center_x, float center_y, float degrees_clock)
	{
		double radians = degrees_clock * Math.PI / 180;
		// Must be given the same centre and angle as getClockwisePointX to obtain a matching
		// point.
		return (float)(center_y
				+ (y - center_y) * Math.cos(radians)
				+ (x - center_x) * Math.sin(radians));
	}
	
	/**
	 * 获取2的指数值
	 * @param size
	 * @return
	 */
	public int getNextNumberOfPower2(int size)
	{
		// Other values get the bit length of size as the exponent: for 5 (binary 101), shifting by
		// 3 gives 0, so the result is 1<<3 = 8; 0 passes isPower2 and comes back as 0.
		if(isPower2(size)) return size;
		
		int length = 1;
		while((size >> length) != 0) length++;
		
		return 1 << length;
	}
	
	/**
	 * 获取扇形的顶点坐标
	 * @param center_x
	 * @param center_y
	 * @param radius
	 * @param start_angle
	 * @param end_angle
	 * @return
	 */
	public float[] getPieVertex(int center_x, int center_y, 
			int radius, int start_angle, int end_angle)
	{
		int amount = 40;					// 扇形平均分成40个三角形
		int angle = end_angle - start_angle;
		int angle_abs = Math.abs(angle);
		// For arcs under 360 degrees, the triangle count is ceil(angle*40/360), and one extra edge
		// point closes the arc; 90 degrees gives (3600-1)/360+1 = 10 triangles and 11 points, and
		// 0 degrees still gives one degenerate triangle.
		int amount_verticle = amount;
		
		// 不到一圈
		if(angle_abs < 360)
		{
			// 向上取整
			amount_verticle = (angle_abs * amount - 1) / 360 + 1;
			
			// 为三角形类型TRIANGLE_FAN的顶点总个数
			amount = amount_verticle + 1;
		}
		
		// Three 2D points per triangle, plus a separate array of edge points.
		float[] vertex_data = new float[amount_verticle * 3 * 2];
		float[] verticle = new float[amount * 2];
		
		// 扇形边缘上的点
		for(int i=0; i<amount; i++)
		{
			// Edge point i lies at start_angle + i*angle/amount_verticle degrees; in the 90-degree
			// example each step is 9 degrees.
			double radians = 1f * (start_angle + 1f * i / amount_verticle * angle)
							* 1f / 360 * (2 * Math.PI);
			
			verticle[2 * i] = center_x + (float)(radius * Math.cos(radians));
			// Subtracting sine makes positive angles turn upward on a y-down screen.
			verticle[2 * i + 1] = center_y - (float)(radius * Math.sin(radians));
		}
		
		for(int i=0; i<amount_verticle; i++)
		{
			// Wrapping to point 0 happens only for a full circle, where amount equals
			// amount_verticle; partial arcs have one more point than triangles, so next is always
			// i+1.
			int next = (i + 1 >= amount)? 0: i + 1;
			
			// 顶点
			vertex_data[6 * i] = center_x;
			// Each triangle is centre, edge point i and edge point next, kept in the same pixel
			// units as the inputs.
			vertex_data[6 * i + 1] = center_y;
			
			vertex_data[6 * i + 2] = verticle[2 * i];
			vertex_data[6 * i + 3] = verticle[2 * i + 1];
			
			vertex_data[6 * i + 4] = verticle[2 * next];
			vertex_data[6 * i + 5] = verticle[2 * next + 1];
		}
		
		return vertex_data;
	}
	
	/**
	 * 获取矩形的OpenGL坐标数
	 * @param x
	 * @param y
	 * @param width
	 * @param height
	 * @return
	 */
	public float[] getRectVertex(int x, int y, int width, int height)
	{
		// Corners in fan order; pointsConvertVertex turns them into triangles (p0,p1,p2) and
		// (p0,p2,p3).
		int[] pixels = {x, y, 
						x, y + height, 
						x + width, y + height, 
						x + width, y};
		
		return pointsConvertVertex(pixels);
	}
	
	/**
	 * 获取点数组的宽高
	 * @param point_datas
	 * @return[0]宽，[1]高
	 */
	public int[] getSizeFromPoints(int[] point_datas)
	{
		int width = 0;
		int height = 0;
		int[] size = new int[] { width, height };
		int min_x = 0;
		int min_y = 0;
		
		if(point_datas != null)
		{
			for(int i=0; i<point_datas.length; i++)
			{
				// x
				if((i & 1) == 0)
				{
					// The first pair (i < 2) seeds both minimum and maximum so the initial zeros
					// are not counted; points {2,3, 10,7} give width 8 and height 4, and null
					// gives {0,0}.
					if(i < 2 || min_x > point_datas[i])
					{
						min_x = point_datas[i];
					}
					
					if(i < 2 || size[0] < point_datas[i])
					{
						size[0] = point_datas[i];
					}
				}
				// y
				else
				{
					if(i < 2 || min_y > point_datas[i])
					{
						min_y = point_datas[i];
					}
					
					if(i < 2 || size[1] < point_datas[i])
					{
						size[1] = point_datas[i];
					}
				}
			}
			
			size[0] -= min_x;
			size[1] -= min_y;
		}
		
		return size;
	}
	
	/**
	 * 判断字符串是否为空
	 * @param str
	 * @return
	 */
	public boolean isNullOrEmpty(String str)
	{
		return (str == null || str.length() <= 0);
	}

	/**
	 * 是否为2的指数
	 * @param size
	 * @return
	 */
	public boolean isPower2(int size)
	{
		// Clearing the lowest set bit leaves zero only for powers of two, e.g. 8 & 7 = 0; 0 also
		// returns true.
		return (size & (size - 1)) == 0;
	}
	
	/**
	 * 是否为素数
	 * @param number
	 * @return
	 */
	public boolean isPrime(int number)
	{
		if(number == 2) return true;
		if(number <= 1 || (number & 1) == 0) return false;
		
		for(int i=3; i<number; i+=2)
		{
			// Trial division by odd numbers stops once i exceeds number/i, which bounds i by the
			// square root without computing i*i; for 25, divisor 5 is reached and returns false.
			if(i > number / i) break;
			if(number % i == 0) return false;
		}
		return true;
	}
	
	/**
	 * 屏幕像素转为OpenGL坐标数组
	 * @param points
	 * @return
	 */
	public float[] pointsConvertVertex(int[] points)
	{
		if(points == null) return null;
		// Fewer than three points gives null; n points are fanned around the first into n-2
		// triangles, and values are copied as given without coordinate conversion.
		if(points.length / 2 < 3) return null;
		
		int triangle_amount = points.length / 2 - 2;
		float[] vertex = new float[triangle_amount * 6];

		for(int i=0; i<triangle_amount; i++)
		{
			// 第一个点为中心，从第二个点到最后一个点
			vertex[6 * i] = points[0];
			vertex[6 * i + 1] = points[1];
			
			vertex[6 * i + 2] = points[2 * (i + 1)];
			vertex[6 * i + 3] = points[2 * (i + 1) + 1];
			
			vertex[6 * i + 4] = points[2 * (i + 2)];
			vertex[6 * i + 5] = points[2 * (i + 2) + 1];
		}
		
		return vertex;
	}
	
	/**
	 * 计算不小于value的2的n次幂
	 * @param value
	 * @return
	 */
	public int pow2(int value)
	{
		// Truncated log2 gives the floor exponent, doubled if still short: 5 gives 2, then 4 < 5
		// becomes 8; 1 gives 1.
		int power = (int)(Math.log(value) / Math.log(2));
		int power2 = 1 << power;
		
		if(power2 < value) power2 <<= 1;
		
		return power2;
	}

	/**
	 * 保存位图到本地
	 * @param filename
	 * @param bmp
	 */
	public boolean saveBitmapAsFile(String filename, Bitmap bmp)
	{  
		// mkdir creates only this one level; if the folder cannot be made, opening the stream
		// below throws FileNotFoundException and the method returns false.
		File dir = new File(Environment.getExternalStorageDirectory(), "demostudio");
		if(!dir.exists()) dir.mkdir();
		
        File file = new File(dir, filename);
        FileOutputStream fos = null;
        try
        {
            fos = new FileOutputStream(file);  
            // PNG is lossless, so Android ignores the quality value of 100.
            bmp.compress(Bitmap.CompressFormat.PNG, 100, fos);  
            fos.flush();  
            fos.close();  
            return true;
        } 
        catch (FileNotFoundException e)
        {  
            e.printStackTrace();  
        } 
        catch (IOException e)
        {  
            e.printStackTrace();  
        }
        finally
        {
            if(fos != null)
            {
                try
                {
                    fos.close();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
        }

        // Reached only after an exception has been printed; the finally block has already closed
        // any open stream.
        return false;  
    }  
	
	/**
	 * 给坐标数据添加OpenGL坐标
	 * @param floatbuffer
	 * @param in_offset
	 * @param coords
	 * @param bmp_width
	 * @param bmp_height
	 */
	public void setCoordinateArray(FloatBuffer floatbuffer, int in_offset, 
									float[] coords, int bmp_width, int bmp_height)
	{
		// Writes eight floats at absolute indices from in_offset without moving the buffer
		// position; coords holds {x1, x2, y1, y2} in pixels of a bitmap of the given size.
		if(floatbuffer == null || floatbuffer.capacity() < 8) return;
		
		float coords_x1 = convertCoordinateX( coords[0], bmp_width );
		float coords_x2 = convertCoordinateX( coords[1], bmp_width );
		
		float coords_y1 = convertCoordinateY( coords[2], bmp_height );
		float coords_y2 = convertCoordinateY( coords[3], bmp_height );
		
		// Output order is (x1,y1), (x2,y1), (x1,y2), (x2,y2), the corners of a quad in
		// triangle-strip order.
		for(int i=0; i<8; i++)
		{
			// X
			if((i % 4) == 0) floatbuffer.put(in_offset + i, coords_x1);
			else if((i % 4) == 2) floatbuffer.put(in_offset + i, coords_x2);
			else	// Y
			{
				if(i < 4) floatbuffer.put(in_offset + i, coords_y1);
				else floatbuffer.put(in_offset + i, coords_y2);
			}
		}
	}
	
	/**
	 * 屏幕坐标 ->OpenGL坐标
	 * @param coord_x
	 * @return
	 */
	public float convertCoordinateX(float coord_x)
	{
		// Uses the screen width stored in GlobalData.
		return convertCoordinateX(coord_x, GlobalData.gameWidth);
	}
	
	/**
	 * 屏幕坐标 ->OpenGL坐标
	 * @param coord_y
	 * @return
	 */
	public float convertCoordinateY(float coord_y)
	{
		return convertCoordinateY(coord_y, GlobalData.gameHeight);
	}
}
