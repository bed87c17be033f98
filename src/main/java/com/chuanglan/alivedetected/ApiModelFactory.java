/*
 * Static factories that give callers the three gateway interfaces without exposing which concrete
 * classes implement them. Each call builds a fresh instance, so nothing is cached or shared
 * between callers.
 */
package com.chuanglan.alivedetected;

public class ApiModelFactory {

    /**
     * 创建DetectorGateway
     * 
     * @return 返回DetectorGateway接口实现
     */
    public static DetectorGateway createDetectorGateway() {
        return new IdCardDetectorGateway();
    }
    
    /**
     * 创建IdCardVerifierGateway
     * 
     * @return 返回IdCardVerifierGateway接口实现
     */
    public static IdCardVerifierGateway createVerifierGateway() {
        return new VerifierGatewayImpl();
    }
    
    /**
     * 创建DetectionLauncher
     * 
     * @return 返回DetectionLauncher接口实现
     */
    public static DetectionLauncher createDetectionLauncher() {
        return new OnlineAliveDetectorProvider();
    }
}
