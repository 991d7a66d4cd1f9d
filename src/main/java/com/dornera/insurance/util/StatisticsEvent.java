/*
 * Holds only string constants that name statistics events for visits, sharing, app launch, client
 * management, gift giving, reminders and the My section. Each value equals its constant's name
 * except VISIT_NEW, VISIT_OLD, PIC_SIGN and LOC_SIGN, whose values are their names in lowercase.
 * Several groups share one Javadoc, which then also describes the constants after it that have
 * none of their own. As static final String literals these are compile-time constants that Java
 * copies into each class using them, so a changed value reaches a caller only once that caller is
 * recompiled.
 */
package com.dornera.insurance.util;

/**
 * Constants with the same Javadoc label still differ in value, such as CLICK_VISIT_CLIENT_OLD and
 * VISIT_OLD, or CLICK_VISIT_SIGN_VERIFY and LOC_SIGN, so putting one in place of the other yields
 * a different event name. All members are static, so nothing here needs an instance.
 */
public class StatisticsEvent {

    /**
     * 实名签字
     */
    public static final String CLICK_VISIT_SIGN = "CLICK_VISIT_SIGN";
    /**
     * 位置签到
     */
    public static final String CLICK_VISIT_SIGN_VERIFY = "CLICK_VISIT_SIGN_VERIFY";
    /**
     * 上传图片
     */
    public static final String CLICK_VISIT_DRIFT = "CLICK_VISIT_DRIFT";
    /**
     * 拜访提醒
     */
    public static final String CLICK_VISIT_REMIND = "CLICK_VISIT_REMIND";
    /**
     * 新建
     */
    public static final String CLICK_VISIT_CLIENT_NEW = "CLICK_VISIT_CLIENT_NEW";
    /**
     * 老客户
     */
    public static final String CLICK_VISIT_CLIENT_OLD = "CLICK_VISIT_CLIENT_OLD";
    /**
     * 拜访历史
     */
    public static final String CLICK_VISIT_HISTORY = "CLICK_VISIT_HISTORY";
    /**
     * 分享到微信好友
     */
    public static final String CLICK_XIN_HUA_SHARE_WX_FRIEND = "CLICK_XIN_HUA_SHARE_WX_FRIEND";
    /**
     * 分享到微信朋友圈
     */
    public static final String CLICK_XIN_HUA_SHARE_WX_CIRCLE = "CLICK_XIN_HUA_SHARE_WX_CIRCLE";
    /**
     * 新客户
     */
    public static final String VISIT_NEW = "visit_new";
    /**
     * 老客户
     */
    public static final String VISIT_OLD = "visit_old";
    /**
     * 图片签到
     */
    public static final String PIC_SIGN = "pic_sign";
    /**
     * 位置签到
     */
    public static final String LOC_SIGN = "loc_sign";
    /**
     * APP启动时间统计
     */
    public static final String APP_LAUNCH_TIME = "APP_LAUNCH_TIME";
    /**
     * APP启动大时长统计
     */
    public static final String APP_LAUNCH_WHEN_LONG = "APP_LAUNCH_WHEN_LONG";
    /**
     * APP启动时段统计
     */
    public static final String APP_LAUNCH_TIME_SLOT = "APP_LAUNCH_TIME_SLOT";

    //*************************************************************客户管理*****************************************************************
    /**
     * 按等级
     */
    public static final String CLICK_CLIENT_BY_GRADE = "CLICK_CLIENT_BY_GRADE";
    /**
     * 职业
     */
    public static final String CLICK_CLIENT_BY_JOB = "CLICK_CLIENT_BY_JOB";
    /**
     * 收入来源
     */
    public static final String CLICK_CLIENT_BY_INCOME = "CLICK_CLIENT_BY_INCOME";
    /**
     * 居住地址
     */
    public static final String CLICK_CLIENT_BY_HOME = "CLICK_CLIENT_BY_HOME";
    /**
     * 新建
     */
    public static final String CLICK_CLIENT_CREATE_NEW = "CLICK_CLIENT_CREATE_NEW";
    /**
     * 保存
     */
    public static final String CLICK_CLIENT_CREATE_NEW_SAVE = "CLICK_CLIENT_CREATE_NEW_SAVE";
    /**
     * 新建家庭
     */
    public static final String CLICK_CLIENT_CREATE_FAMILY = "CLICK_CLIENT_CREATE_FAMILY";
    /**
     * 保存家庭
     */
    public static final String CLICK_CLIENT_CREATE_FAMILY_SAVE = "CLICK_CLIENT_CREATE_FAMILY_SAVE";
    /**
     * 导入
     */
    public static final String CLICK_CLIENT_IMPORT = "CLICK_CLIENT_IMPORT";
    /**
     * 搜索
     */
    public static final String CLICK_CLIENT_SEARCH = "CLICK_CLIENT_SEARCH";
    /**
     * 最近联系
     */
    public static final String CLICK_CLIENT_RECENT_CONTACT = "CLICK_CLIENT_RECENT_CONTACT";
    /**
     * 客户视图
     */
    public static final String CLICK_CLIENT_VIEW = "CLICK_CLIENT_VIEW";
    /**
     * 家庭客户视图
     */
    public static final String CLICK_CLIENT_FAMILY_CLIENT_VIEW = "CLICK_CLIENT_FAMILY_CLIENT_VIEW";
    /**
     * 家庭客户
     */
    public static final String CLICK_CLIENT_FAMILY_CLIENT = "CLICK_CLIENT_FAMILY_CLIENT";
    /**
     * 保单列表
     */
    public static final String CLICK_CLIENT_INFO_POLICY_LIST = "CLICK_CLIENT_INFO_POLICY_LIST";
    /**
     * 家庭成员列表
     */
    public static final String CLICK_CLIENT_INFO_FAMILY_LIST = "CLICK_CLIENT_INFO_FAMILY_LIST";
    /**
     * 同事列表
     */
    public static final String CLICK_CLIENT_INFO_FELLOW_LIST = "CLICK_CLIENT_INFO_FELLOW_LIST";
    /**
     * 工作列表
     */
    public static final String CLICK_CLIENT_INFO_JOB_LIST = "CLICK_CLIENT_INFO_JOB_LIST";
    /**
     * 创建保单
     */
    public static final String CLICK_CLIENT_INFO_CREATE_POLICY = "CLICK_CLIENT_INFO_CREATE_POLICY";
    /**
     * 保存
     */
    public static final String CLICK_CLIENT_INFO_CREATE_POLICY_SAVE = "CLICK_CLIENT_INFO_CREATE_POLICY_SAVE";
    /**
     * 创建提醒
     */
    public static final String CLICK_CLIENT_INFO_CREATE_REMIND = "CLICK_CLIENT_INFO_CREATE_REMIND";
    /**
     * 客户详情
     */
    public static final String CLICK_CLIENT_INFO_DETAIL = "CLICK_CLIENT_INFO_DETAIL";
    /**
     * 赠送礼品
     */
    public static final String CLICK_CLIENT_INFO_GIVE_GIFT = "CLICK_CLIENT_INFO_GIVE_GIFT";
    /**
     * 编辑
     */
    public static final String CLIENT_EDIT_TIME = "CLIENT_EDIT_TIME";
    /**
     * 编辑保单
     */
    public static final String POLICY_EDIT_TIME = "POLICY_EDIT_TIME";
    /**
     * 添加保单
     */
    public static final String POLICY_ADD_TIME = "POLICY_ADD_TIME";
    /**
     * 回访录入
     */
    public static final String CLIENT_ADD_BY_VISIT = "CLIENT_ADD_BY_VISIT";
    /**
     * 通讯录录入
     */
    public static final String CLIENT_ADD_BY_CONTACT = "CLIENT_ADD_BY_CONTACT";
    /**
     * 家庭输入
     */
    public static final String CLIENT_ADD_BY_FAMILY = "CLIENT_ADD_BY_FAMILY";
    /**
     * 管理
     */
    public static final String CLIENT_ADD_BY_MANAGE = "CLIENT_ADD_BY_MANAGE";
    /**
     * 赠送礼品的时长、比例和金额
     */
    public static final String GIVE_GIFT_TIME = "GIVE_GIFT_TIME";
    /**
     * Proportion and money belong with GIVE_GIFT_TIME under the Javadoc above, which covers the
     * duration, proportion and amount of gift giving. Each of the three is a separate event name,
     * so recording all three takes three distinct events.
     */
    public static final String GIVE_GIFT_PROPORTION = "GIVE_GIFT_PROPORTION";
    /**
     * Amount of the gift giving, the last of the three gift statistics.
     */
    public static final String GIVE_GIFT_MONEY = "GIVE_GIFT_MONEY";
    /**
     * 提醒的打开
     */
    public static final String CLICK_REMIND_OF_BIRTHDAY = "CLICK_REMIND_OF_BIRTHDAY";
    /**
     * Anniversary reminder opened; with the two lines below it falls under the Javadoc on opening
     * reminders, alongside CLICK_REMIND_OF_BIRTHDAY.
     */
    public static final String CLICK_REMIND_OF_ANNI = "CLICK_REMIND_OF_ANNI";
    /**
     * Schedule reminder opened.
     */
    public static final String CLICK_REMIND_OF_SCHEDULE = "CLICK_REMIND_OF_SCHEDULE";
    /**
     * Policy reminder opened.
     */
    public static final String CLICK_REMIND_OF_POLICY = "CLICK_REMIND_OF_POLICY";
    /**
     * 我的
     */
    public static final String CLICK_MY_ACHIVE = "CLICK_MY_ACHIVE";
    /**
     * Commission calculation entry in the My section, grouped under the Javadoc above with
     * CLICK_MY_ACHIVE and CLICK_MY_TEAM_ACHIEVE.
     */
    public static final String CLICK_MY_COMMISSION_CAL = "CLICK_MY_COMMISSION_CAL";
    /**
     * Team achievement entry, the third of the My section items above.
     */
    public static final String CLICK_MY_TEAM_ACHIEVE = "CLICK_MY_TEAM_ACHIEVE";

    /**
     * 商城
     */
    public static final String CLICK_MY_MALL = "CLICK_MY_MALL";

    /**
     * 意见反馈
     */
    public static final String CLICK_MY_FEEDBACK = "CLICK_MY_FEEDBACK";
    /**
     * 退出登录
     */
    public static final String CLICK_MY_LOG_OUT = "CLICK_MY_LOG_OUT";
}
