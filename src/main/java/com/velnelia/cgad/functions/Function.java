package com.velnelia.cgad.functions;

/**
 * 封装一个回调接口
 */
public interface Function {
}
