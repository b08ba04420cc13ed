package com.jallevan.camview.util;

/**
 * 摄像头控制的工具类
 */
public class CameraControlTool {
}
