/*
 * Central store of constants: SharedPreferences keys, field names of the HTTP JSON reply, server
 * base addresses with the endpoint URLs built from them, Intent action strings and static H5 page
 * addresses. Each endpoint URL is a base plus a path, so changing a base moves every URL built on
 * it. Nothing here holds state or runs logic; other classes, such as ClientInfoUtil, read the
 * values directly.
 */
package com.dornera.insurance.util;

public class Constant {
    /**
     * SharedPreferences key
     */
    public static final String SP_USER_NAME = "sp_aat_user_name";
    /**
     * The stored key string does not follow the constant's name, and the same holds for
     * SP_USER_MOBILE and for SP_USER_HEAD_IMG through SP_USER_HIREDATE; code must use the constant
     * itself, since values already saved live under these exact strings.
     */
    public static final String SP_USER_SEX = "sp_aat_user_school";
    public static final String SP_USER_SMID = "sp_aat_user_school_id";
    public static final String SP_USER_MOBILE = "sp_aat_user_photo";
    public static final String SP_STID = "sp_aat_stid";
    public static final String SP_TEAM_NAME = "sp_aat_team_name";
    public static final String SP_USER_HEAD_IMG = "sp_aat_user_area_id";
    public static final String SP_USER_AGENCY_CODE = "sp_aat_user_grade";
    public static final String SP_USER_PROVINCE = "sp_aat_user_grade_id";
    public static final String SP_USER_CITY = "sp_aat_user_area";
    public static final String SP_USER_BIRTHDAY = "sp_aat_user_password";
    public static final String SP_USER_ADDRESS = "sp_aat_user_account";
    public static final String SP_USER_HIREDATE = "sp_aat_user_code";
    public static final String SP_USER_INITIALI = "sp_aat_user_initiali";
    public static final String SP_USER_ROLE = "sp_aat_user_role";
    /**
     * These two keys use a different prefix from the user keys above, so any prefix-based scan or
     * clear over the sp_aat_ keys leaves them untouched.
     */
    public static final String SP_LONGITUDE = "sp_new_china_longitude";
    public static final String SP_LATITUDE = "sp_new_china_latitude";

    /**
     * http请求返回字段
     */
    public static final String HTTP_STATUS = "status";
    /**
     * Names of fields in the server's JSON reply; they must match the reply's field names exactly
     * to be found.
     */
    public static final String HTTP_CODE = "code";
    public static final String HTTP_MSG = "msg";
    public static final String HTTP_DATA = "data";
    /**
     * Declared as int, unlike the field names above, so a reply value must be read as a number
     * before it is compared with this.
     */
    public static final int HTTP_SUCCESS = 1;
    /**
     * 微信APPID
     */
    public static final String WX_APP_ID = "YOUR_WX_APP_ID";
    /**
     * intent中客户信息的key
     */
    public static final String INTENT_KEY_CLIENT = "intent_key_clients";
    /**
     * Multi-character separator whose characters are not regex metacharacters outside a group, so
     * String.split with it matches the literal sequence.
     */
    public static final String WHEEL_SEPARATOR = "<!<!>!>";
    /**
     * No trailing slash, so every path appended to it starts with one.
     */
    public static final String HEAD = "https://api2.insureapp.example/winner";
    /**
     * Separate base that only SHARE_PLAN builds on in this class.
     */
    public static final String PLAN_HEAD = "https://api2.insureapp.example/plan";
    /**
     * Ends without a slash like HEAD; no URL in this class is built from it.
     */
    public static final String IMAGE_HEAD = "https://api.insureapp.example/image";
    /**
     * Unlike HEAD it ends with a slash, so the page paths appended to it start without one.
     */
    public static final String H5_HEAD = "https://static.insureapp.example/winner2/";
    /**
     * URL
     */
    public static final String LOGIN = HEAD + "/users/login.json";
    /**
     * Endpoints are grouped by their first path segment: most sit under /users, while others below
     * use /comm, /mall, /app, /push, /group or /my.
     */
    public static final String GET_LOGIN_CODE = HEAD + "/users/sms_code.json";
    public static final String CHANGE_MOBILE = HEAD + "/users/update/mobile.json";
    public static final String UPLOAD_AVATAR = HEAD + "/users/base64/image.json";
    public static final String SUBMIT_AVATAR = HEAD + "/users/one/image.json";
    public static final String GET_BANNER = HEAD + "/users/remind/advertises.json";
    public static final String GET_CLIENT_FAMILY = HEAD + "/users/family/members.json";
    public static final String GET_MEMORIES_REMIND = HEAD + "/users/remind/memorials.json";
    public static final String GET_GIFT_REMIND = HEAD + "/users/remind/birthdays.json";
    public static final String REMIND_ISREAD = HEAD + "/users/remind/isread.json";
    public static final String REMIND_LATER = HEAD + "/users/remind/laters.json";
    public static final String GET_POLICY_REMIND = HEAD + "/users/remind/insurances.json";
    public static final String GET_MY_REMIND = HEAD + "/users/remind/bevents.json";
    public static final String SAVE_REMIND = HEAD + "/users/save/bevents.json";
    public static final String GET_POLICY_LIST = HEAD + "/users/get/policys.json";
    public static final String GET_POLICY_DETAIL = HEAD + "/users/get/policy.json";
    /**
     * Full address that does not use HEAD, so changing HEAD does not move it;
     * GET_ADDITIONAL_POLICY_TYPE is built the same way.
     */
    public static final String GET_MAIN_POLICY_TYPE = "https://static.insureapp.example/app/coverage.json";
    /**
     * Constant names and path names differ here: this one requests ins_payyears_list, and
     * GET_POLICY_TIME requests ins_type_list.
     */
    public static final String GET_POLICY_YEAR = HEAD + "/comm/ins_payyears_list.json";
    public static final String GET_POLICY_TIME = HEAD + "/comm/ins_type_list.json";
    public static final String ADD_POLICY = HEAD + "/users/save/policy.json";
    public static final String EDIT_POLICY = HEAD + "/users/edit/policy.json";
    public static final String DELETE_CLIENT = HEAD + "/users/delete/customers.json";
    public static final String GET_ADDITIONAL_POLICY_TYPE = "https://static.insureapp.example/app/additional.json";
    public static final String ADD_ADDITIONAL_POLICY = HEAD + "/users/save/extraneous.json";
    public static final String EDIT_ADDITIONAL_POLICY = HEAD + "/users/edit/extraneous.json";
    public static final String GET_ASSOCIARE = HEAD + "/users/get/associate.json";
    public static final String RELATION_FAMILY_CLIENT = HEAD + "/users/associate/family.json";
    public static final String ASSOCIATE_CUSTOMER = HEAD + "/users/associate/customer.json";
    public static final String SEARCH_CLIENT = HEAD + "/users/search/customers.json";
    public static final String SELECT_CUSTOMERS = HEAD + "/users/select/customers.json";
    public static final String IMPORT_CONTACK = HEAD + "/users/import/book.json";
    public static final String IMPROVE_CUSTOMER = HEAD + "/users/improve/customer.json";
    public static final String CALCULATION_MONEY = HEAD + "/comm/cal_comm.json";
    public static final String SELECT_USER_LIST = HEAD + "/users/select/userslist.json";
    public static final String IS_VIP = HEAD + "/users/sales/ifexpired.json";
    public static final String FEEDBACK = HEAD + "/users/save/feedback.json";
    public static final String IS_REVIEW = HEAD + "/users/is/review.json";
    public static final String GUESS_CLIENT = HEAD + "/users/guess/customers.json";
    public static final String CHOOSE_GIFT = HEAD + "/users/remind/gifts.json";
    /**
     * Order confirmation and payment sit under /mall rather than /users.
     */
    public static final String COMMIT_ORDER = HEAD + "/mall/confirm/order.json";
    public static final String PAY_ORDER = HEAD + "/mall/app/payment.json";
    public static final String GET_CLIENTS_LIST = HEAD + "/users/letter/users.json";
    public static final String SIGNED = HEAD + "/users/signed.json";
    public static final String CHECK_UPDATE = HEAD + "/app/get/version.json";
    /**
     * Registration path under /push; CHECK_UPDATE above sits under /app.
     */
    public static final String REG_PUSH = HEAD + "/push/save/registration.json";
    /**
     * 共同标签
     */
    public static final String GET_CONNECTION_USERS = HEAD + "/users/recently/customers.json";
    /**
     * Customer lists filtered by one attribute each; every one shares the /users/…/customers.json
     * pattern and differs only in the middle segment.
     */
    public static final String GET_FAMILY_CLIENT = HEAD + "/users/family/customers.json";
    public static final String GET_GROUP_CLIENT = HEAD + "/users/group/customers.json";
    public static final String GET_FELLOW_CLIENT = HEAD + "/users/hometown/customers.json";
    public static final String GET_NEAR_CLIENT = HEAD + "/users/near/customers.json";
    public static final String GET_PEER_CLIENT = HEAD + "/users/job/customers.json";
    public static final String GET_CLIENT_BY_COST = HEAD + "/users/costs/customers.json";
    public static final String GET_CLIENT_BY_INCOME = HEAD + "/users/income/customers.json";
    public static final String GET_CLIENT_BY_GRADE = HEAD + "/users/grade/customers.json";
    /**
     * week
     */
    public static final String WEEK_PERFORMANCE = HEAD + "/users/week/performance.json";
    /**
     * group
     */
    public static final String GET_GROUP_LIST = HEAD + "/group/group_list.json";
    /**
     * Group endpoints sit under /group and name their action in the file name, such as
     * group_member_add or group_del.
     */
    public static final String ADD_GROUP = HEAD + "/group/group_add.json";
    public static final String GROUP_MEMBER_LIST = HEAD + "/group/group_member_list.json";
    public static final String ADD_GROUP_MEMBER = HEAD + "/group/group_member_add.json";
    public static final String EDIT_MEMBER = HEAD + "/group/group_member_edit.json";
    public static final String GROUP_MEMBER_INFO = HEAD + "/group/group_member_detail.json";
    public static final String DELETE_MEMBER = HEAD + "/group/group_member_del.json";
    public static final String DELETE_GROUP = HEAD + "/group/group_del.json";
    public static final String TO_LEADER = HEAD + "/group/group_set_leader.json";
    public static final String MEMBER_BATCH = HEAD + "/group/group_member_batch.json";
    /**
     * Although placed with the group endpoints, this path is under /users.
     */
    public static final String UPLOAD_FACE = HEAD + "/users/upload/face.json";

    public static final String CLIENT_DETAIL = HEAD + "/users/detail/customer.json";
    /**
     * The only constant built on PLAN_HEAD, so it follows that base rather than HEAD.
     */
    public static final String SHARE_PLAN = PLAN_HEAD + "/share/plan.json";
    public static final String EDIT_CLIENT = HEAD + "/users/edit/customer.json";
    /**
     * Sits under /my, not /users.
     */
    public static final String GET_MY_TEAM = HEAD + "/my/team/member.json";
    public static final String EDIT_SIGN = HEAD + "/users/editor/historical.json";
    public static final String CREATE_NEW_CLIENT = HEAD + "/users/add/customers.json";
    public static final String FAMILY_SEARCH = HEAD + "/users/family/search.json";
    public static final String IMPORT_CONTACT_NUM = HEAD + "/users/get/imports.json";
    public static final String GET_RANK_TYPE = HEAD + "/comm/rank_list.json";
    /**
     * intent
     */
    public static final String ACTION_SET_SEX = "new_china_action_set_sex";
    /**
     * Intent action strings; every value starts with new_china_ and each is distinct, so receivers
     * that compare actions by string equality can tell every pair apart, including the variants
     * ending in 2.
     */
    public static final String ACTION_SET_SEX2 = "new_china_action_set_sex2";
    public static final String ACTION_SET_OWN = "new_china_action_set_own";
    public static final String ACTION_SET_GRADE = "new_china_action_set_grade";
    public static final String ACTION_SET_BIRTH = "new_china_action_set_birth";
    public static final String ACTION_SET_BIRTH2 = "new_china_action_set_birth2";
    public static final String ACTION_SET_WEEDING_DAY = "new_china_action_set_weeding_day";
    public static final String ACTION_SET_JOB = "new_china_action_set_job";
    public static final String ACTION_SET_GIFT = "new_china_action_set_gift";
    public static final String ACTION_SET_GIFT2 = "new_china_action_set_gift2";
    public static final String ACTION_SET_HOME = "new_china_action_set_home";
    public static final String ACTION_SET_HOME2 = "new_china_action_set_home2";
    public static final String ACTION_SET_POLICY_TYPE = "new_china_action_set_policy_type";
    public static final String ACTION_SET_POLICY_EFFECT_DATE = "new_china_action_set_policy_effect_date";
    public static final String ACTION_SET_FAMILY_SHIP = "new_china_action_set_family_ship";
    public static final String ACTION_SET_TIME = "new_china_action_set_time";
    public static final String ACTION_SET_ENSURE_YEAR = "new_china_action_set_ensure_year";
    public static final String ACTION_GET_DETAIL_OF_PEER = "new_china_action_get_detail_of_peer";
    public static final String ACTION_GET_DETAIL_OF_FELLOW = "new_china_action_get_detail_of_fellow";
    public static final String ACTION_CREATE_CLIENT = "new_china_action_create_client";
    public static final String ACTION_CREATE_OLD_CLIENT = "new_china_action_create_old_client";
    public static final String ACTION_SET_LOCATION = "new_china_action_set_location";
    public static final String ACTION_CREATE_FAMILY_CLIENT = "new_china_action_create_family_client";
    /**
     * From here some values drop the action_ infix, so use the constants as written rather than
     * rebuilding a value from the constant's name.
     */
    public static final String ACTION_CHOOSE_CLIENT_TO_POLICY = "new_china_choose_client_to_policy";
    public static final String ACTION_SEARCH_CLIENT = "new_china_search_client";
    public static final String ACTION_RELATION_FAMILY_CLIENT = "new_china_relation_family_client";
    public static final String ACTION_SEARCH_RELATION_FAMILY = "new_china_search_relation_family";
    public static final String ACTION_SEARCH_RELATION_POLICY = "new_china_search_relation_policy";
    public static final String ACTION_EDIT_POLICY = "new_china_edit_policy";
    public static final String ACTION_GET_CLIENT_SORT_TYPE = "new_china_action_get_client_sort_type";
    /**
     * ClientInfoUtil.setClientInfo uses this as the action of the Intent it sends to
     * WebViewActivity with uid, grade, name, sex and age extras.
     */
    public static final String ACTION_URL_USER_DETAIL = "new_china_action_url_user_detail";
    public static final String ACTION_SEARCH_SIGN = "new_china_search_sign";
    public static final String ACTION_URL_SIGN_HISTORY = "new_china_action_url_sign_history";
    /**
     * Three grade actions numbered 1 to 3, with values ending in the same number.
     */
    public static final String ACTION_GRADE_1 = "new_china_action_grade_1";
    public static final String ACTION_GRADE_2 = "new_china_action_grade_2";
    public static final String ACTION_GRADE_3 = "new_china_action_grade_3";
    public static final String ACTION_MATTER_REMIND = "new_china_matter_remind";
    /**
     * 静态H5地址
     */
    public static final String URL_USER_DETAIL = H5_HEAD + "html/customers/userDetail.html?";
    /**
     * Ends with the smid= parameter name, so the caller appends only the value; URL_USER_DETAIL
     * above ends with ? and takes a whole query string.
     */
    public static final String URL_SIGN_HISTORY = H5_HEAD + "html/customers/signHistory.html?smid=";
}
