package com.velnelia.opalyer.antiaddictionkit.util;

/**
 * @desc 一些网络路径 管理类
 */
public interface NetPathManager {

    /**
     * 获取登录名
     */
    String PATH_GET_RANDOM_USER = "apiuser/v1/independent/user/getLoginNameRandomNew";


    /**
     * 注册用户 获取token
     */
    String PATH_REGISTER = "apiuser/v1/independent/user/registerUser";


    /**
     * 登录用户 获取token
     */
    String PATH_LOGIN = "apiuser/v1/independent/user/login";

    /**
     * Bilibili登录
     */
    String PATH_LOGIN_BILIBILI = "apiuser/v1/independent/user/bilibiliLogin";


    /**
     * 游戏内审核后台上报方式 主要是审核后台时间校准 方式
     */
    String PATH_REPORT_DATA = "apitool/v1/mxcms/engine/reportedData/IndependentReportInfo";

    /**
     * 上报游戏内部事件接口 CG
     */
    String PATH_GAME_EVENT_REPORT = "apitool/v1/mxcms/engine/reportedData/gameEventReport";


    /**
     * 检测token是否过期 接口
     */
    String MUXI_CHECK_TOKEN_STATUS = "apiuser/v1/independent/user/checkTokenStatus";


    /**
     * 用户认证接口
     * 需要uid,idCard,realName,
     * 后台会给一个防沉迷认证限制适龄类型字段 将其保存用于更新字段
     */
    String PATH_USER_CERTIFICATION = "apiuser/v1/independent/user/certificationUser";


    /**
     * 根据用户id 获取用户年龄 （动态检测用户的年龄 如果用户年龄变了 对用户的防沉迷条件限制也要更新）
     */
    String PATH_QUERY_AGE = "apiuser/v1/independent/user/findUserAgeByUid";


    /**
     * 查询当前日期的节假日状态  1=非工作日； 0=工作日
     */

    String PATH_GET_HOLIDAY = "apiuser/v1/independent/user/getTodayIsHoliday";
}
