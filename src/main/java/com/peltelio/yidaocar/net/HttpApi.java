/*
 * Lists the server requests the app can make. AType gives each kind of request a numeric code, and
 * each ApiEndpoint constant pairs one AType with a server path. Paths fall into the
 * /index.php/ydapi/index, /api/ymzy and /api/v1 families, plus one bare file name. AType is also
 * the first argument of ApiCallback.onResponse, so a handler can tell replies apart by it.
 */
package com.peltelio.yidaocar.net;

public class HttpApi {
	/**
	 * Returns the empty string literal; Java interns literals, so every call yields the same
	 * String instance.
	 */
	public static String emptyText() {
		return "";
	}

	/**
	 * The enum's ordinal follows declaration order and differs from nCode; for example,
	 * TEST_MESSAGE has ordinal 0 but nCode 100. Each nCode value appears on only one constant, so
	 * the code identifies a kind. There is no lookup here from a code back to its constant.
	 */
	public enum AType {
		/**
		 * Its endpoint, testMessage, is the one path that has no leading slash.
		 */
		TEST_MESSAGE(100),/* 消息获取 */
		/**
		 * Paired with registerSms, which uses an /api/ymzy path, while the nearby login and
		 * password kinds use /index.php/ydapi/index paths.
		 */
		REGISTER(101),//注册
		REG_VALIDATE(102),//注册验证
		RESEND_SMS(103),//重新获取短信
		LOGIN_URL(104),/* 登录 */
		RESET_PW_COMMIT(108),//提交密码
		CHECK_UPGROUND(109),//检查APP升级版本
		/**
		 * Codes 110–113 are skipped in this run and declared later, after the 400s.
		 */
		ORDER_COMMIT(114),  /*提交订单 */
        GET_ORDER_LIST(115), //订单列表
        GET_ORDER_LIST_DETAILS(116), //订单详情
        /**
         * GET_PERSON_INFO and GET_PERSONAL_INFO (122) back the personInfo and personalInfo
         * endpoints, which have the same path; only the AType tells those two requests apart.
         */
        GET_PERSON_INFO(117), //个人常用信息
        GET_ALL_LINE_INFO(118), //线路列表
        GET_ALL_CAR_TEAM_INFO(119), //车队列表
        /**
         * 121 follows 119 because 120, MY_PROFILE, is declared further down.
         */
        CHANGE_USE_PWD(121),//修改密码
        GET_PERSONAL_INFO(122),//个人资料
        UPDATE_PERSONAL_INFO(123),//更新个人信息
        /**
         * No constant uses 124; 125 is paired with the updateAvatar endpoint.
         */
        UPDATE_AVATAR(125),//更新头像
        /**
         * Jumps to 133, because 126–131 belong to the contact kinds declared below and no constant
         * uses 132.
         */
        GET_DRIVERS_POSITION(133),//获取司机位置
        GRAB_ORDER(134), //抢单
        CHANGE_ORDER_STATE(135), //改变订单状态
        REGISTER_DRIVER(136), //司机认证
        REGISTER_USER(137), //用户认证
        GET_CERTIFICATION_STATE(138), //获取认证状态
        UPDATE_PICTURE(139), //上传图片
        GET_SEND_CURRENT_POSITION(140),//发送当前位置信息
        GET_PERSON_PHONE(141), //获取联系人电话
        GET_ORDER_PRICE(142), //获取拼车订单价格
        GET_MY_CASH(143), //获取提现信息
        RELEASE_SHARE_CAR_LINE(144),//发布拼车线路
        GET_SHARE_CAR_LINE(145), //获取拼车线路
        DELETE_SHARE_CAR_LINE(146),//删除拼车线路
        GET_SHARE_CAR_USER(147),//获取拼车用户
		/**
		 * 405, 406 and 421 are declared here among the 100s, while 411 and 420 come further down,
		 * so the 400s are split across the enum.
		 */
		GET_USER_BALANCE(405),//用户余额
		GET_USER_BALANCE_LIST(406),//用户余额列表
		SERVICE_ORDER_PAY(421),// 创建支付帐单
		/**
		 * From here, 105–107 and 110–113 fill the gaps left above. As a result, iterating values()
		 * does not visit codes in ascending order: LOGIN_SMS_SEND (105) comes after
		 * SERVICE_ORDER_PAY (421).
		 */
		LOGIN_SMS_SEND(105),
		LOGIN_SMS_LOGIN(106),
		RESET_PWD(107),
		SEND_MMS(110),
		GET_MMS(111),
		GET_MESSAGE(112),  /*消息请求    */
		ACK_MESSAGE(113),  /*消息ACK    */
        MY_PROFILE(120),/* 获取token及服务地址   */
        GET_LINKMAN_STATUS(126),//获取联系人状态
        /**
         * Codes 126–131 run without gaps and are paired with the contact endpoints under
         * /api/ymzy.
         */
        ADD_FRIEND_UID(127),  /*添加联系人 */
        DEL_FRIEND_UID(128),  /*删除联系人 */
        CONFORM_FRIEND_UID(129),  /*确定添加联系人 */
        GET_FRIENDS(130),  /*获取联系人 */
        SEARCH_USER(131),  /*搜索用户 */

		/* 心愿 */
		GET_WISHES_LIST(300),                // 心愿列表
		/**
		 * The 300–315 block is declared in ascending order with no gaps.
		 */
		MAKE_WISH(301),                      // 许愿
		GET_BOUGHT_WISHES_LIST(302),         // 已买
		GET_PROP_WISHES_LIST(303),           // 已发
		GET_PAID_WISH_DETAIL(304),           // 已发心愿详情
		GET_RECOMMENDED_WISHES_LIST(305),   // 首页推荐跟圆心愿列表
		GET_SERVICE_DETAIL_INFO(306),       // 获取服务信息
		CREATE_WISH_ORDER(307),             // 创建心愿订单
		PAY_ORDER(308),                     // 订单支付
		GET_HOT_WISHES_LIST(309),           // 热门活动列表
		GET_HUDDLE_WISHES_DETAIL(310),      // 圆心愿心愿详情
		JOIN_HUDDLE_WISH(311),              // 加入参加
		CONFIRM_HUDDLE_WISH(312),           // 主人确认圆心愿心愿
		GET_FRIEND_HUDDLE_WISH(313),        // 获取好友帮忙圆心愿的心愿列表
		GET_FRIEND_WISH_LIST(314),        //好友心愿列表
		SEARCH_WISH_INFO(315), //搜索心愿相关信息

		/**
		 * RECHARGE_PAY is paired with rechargePay, the only endpoint whose path starts with
		 * /api/v1.
		 */
		RECHARGE_PAY(420),//获取服务器签名用于向第三方支付系统认证

        GET_USER_BALANCE_AND_COUPON(411),//获取用户余额和优惠券金额

        /*一呼一响*/
        GET_IS_BUY_SERVEICE(700), //是否购买了服务
        /**
         * The 700 block runs from 700 to 708 without gaps; the next constant uses 750, and no
         * constant uses 709–749.
         */
        TO_MEMBER(701), //成为会员
        GET_ADVERTISING_CAMPAIGN(702), //获取轮播图
        GET_BANNER_AND_SERVICES(703), //获取轮播图和服务
        CONFIRM_COMPLETE_SERVICE(704), //确认服务完成
        CREATE_HOME_ORDER(705), //创建服务单
        GET_APPLY_STATE(706), //获取申请状态
        GET_DECORATION_DETAIL(707), //获取装修进展情况
        GET_COMPLETE_DECORATION_DETAIL(708), //取已完成装修表格
        GET_OLD_SHOP_LIST(750),//二手货场
		/**
		 * Codes from 1000 upward come in pairs of a plain kind and a progress kind: 1000 and 1001
		 * for files, 1010 and 1011 for APKs. No endpoint in this class uses them.
		 */
		DOWNLOAD_FILE_NOR(1000),// 下载文件
		DOWNLOAD_FILE_PROGRESS(1001),// 下载文件进度通用标签
		DOWNLOAD_APK_NOR(1010),//下载apk
		DOWNLOAD_APK_PROGRESS(1011);//添加进度标签

		/**
		 * Holds the numeric request code; for example, LOGIN_URL.nCode is 104 and
		 * CHECK_UPGROUND.nCode is 109.
		 */
		public int nCode;
		
		/**
		 * Enum constructors are implicitly private, so only the constants declared above can
		 * supply codes.
		 */
		AType(int value){
			nCode = value;
		}
	}
	

	/**
	 * Binds one request kind to one path. Both fields are final and set once, so an endpoint
	 * cannot change after construction.
	 */
	public static class ApiEndpoint {
		public final AType type;
		/**
		 * Despite its name, every endpoint here stores only a path with no scheme or host, such as
		 * the login path.
		 */
		public final String url;

		/**
		 * Stores both arguments as given, with no null or format check, so a null type or path
		 * goes straight into the fields.
		 */
		public ApiEndpoint(AType apiType, String path) {
			this.type = apiType;
			this.url = path;

		}
	}

	/**
	 * 测试的消息
	 */
	public static final ApiEndpoint testMessage = new ApiEndpoint(
			AType.TEST_MESSAGE
			,"get_message.php"
			);

	/**
	 *  注册
	 */
	public static final ApiEndpoint registerSms = new ApiEndpoint(
			AType.REGISTER
			, "/api/ymzy/auth/register/send/sms"
	);

	/**
	 * 注册验证
	 */
	public static final ApiEndpoint regValidate = new ApiEndpoint(
			AType.REG_VALIDATE
			, "/index.php/ydapi/index/register"
	);

	/**
	 * 重新获取短信
	 */
	public static final ApiEndpoint resendSms = new ApiEndpoint(
			AType.RESEND_SMS
			, "/index.php/ydapi/index/yanzheng"
	);

	/**
	 *  登录URL
	 */
	public static final ApiEndpoint login = new ApiEndpoint(
			AType.LOGIN_URL
			, "/index.php/ydapi/index/login"
	);

	/**
	 * 提交密码
	 */
	public static final ApiEndpoint resetPwCommit = new ApiEndpoint(
			AType.RESET_PW_COMMIT
			, "/index.php/ydapi/index/forgetpwd"
	);

	/**
	 * 修改登录密码
	 */
	public static final ApiEndpoint changePwd = new ApiEndpoint(
			AType.CHANGE_USE_PWD
			, "/index.php/ydapi/index/changepwd"
	);

	/**
	 * 提交拼车订单
	 */
	public static final ApiEndpoint orderCommit = new ApiEndpoint(
			AType.ORDER_COMMIT
			, "/index.php/ydapi/index/carorder"
	);

	/**
	 * 订单列表
	 */
	public static final ApiEndpoint orderList = new ApiEndpoint(
			AType.GET_ORDER_LIST
			, "/index.php/ydapi/index/orderlist"
	);

	/**
	 * 订单详情
	 */
	public static final ApiEndpoint orderDetails = new ApiEndpoint(
			AType.GET_ORDER_LIST_DETAILS
			, "/index.php/ydapi/index/findorder"
	);

	/**
	 * 个人 常用信息
	 */
	public static final ApiEndpoint personInfo = new ApiEndpoint(
			AType.GET_PERSON_INFO
			, "/index.php/ydapi/index/userinfo"
	);

	/**
	 * 查询所有线路信息
	 */
	public static final ApiEndpoint allLines = new ApiEndpoint(
			AType.GET_ALL_LINE_INFO
			, "/index.php/ydapi/index/lines"
	);

	/**
	 * 查询所有车队信息
	 */
	public static final ApiEndpoint allCarTeams = new ApiEndpoint(
			AType.GET_ALL_CAR_TEAM_INFO
			, "/index.php/ydapi/index/linetoteam"
	);

	/**
	 * 修改个人资料
	 */
	public static final ApiEndpoint updatePersonalInfo = new ApiEndpoint(
			AType.UPDATE_PERSONAL_INFO
			, "/index.php/ydapi/index/changeuser"
	);

	/**
	 * 更改用户的头像
	 */
	public static final ApiEndpoint updateAvatar = new ApiEndpoint(
			AType.UPDATE_AVATAR
			, "/index.php/ydapi/index/changeuserpic"
	);

	/**
	 * 更改发送图片共用标签
	 */
	public static final ApiEndpoint updatePicture = new ApiEndpoint(
			AType.UPDATE_PICTURE
			, "/index.php/ydapi/index/upload"
	);

	/**
	 * 司机认证
	 */
	public static final ApiEndpoint registerDriver = new ApiEndpoint(
			AType.REGISTER_DRIVER
			, "/index.php/ydapi/index/drivercert"
	);

	/**
	 * 用户认证
	 */
	public static final ApiEndpoint registerUser = new ApiEndpoint(
			AType.REGISTER_USER
			, "/index.php/ydapi/index/usercert"
	);

	/**
	 * 获取认证状态
	 */
	public static final ApiEndpoint certificationState = new ApiEndpoint(
			AType.GET_CERTIFICATION_STATE
			, "/index.php/ydapi/index/getcertstate"
	);

	/**
	 * 计算拼车订单的价格
	 */
	public static final ApiEndpoint orderPrice = new ApiEndpoint(
			AType.GET_ORDER_PRICE
			, "/index.php/ydapi/index/price"
	);

	/**
	 * 获取用户或者司机的电话
	 */
	public static final ApiEndpoint personPhone = new ApiEndpoint(
			AType.GET_PERSON_PHONE
			, "/index.php/ydapi/index/uphone"
	);

	/**
	 * 获取当前司机的位置
	 */
	public static final ApiEndpoint driversPosition = new ApiEndpoint(
			AType.GET_DRIVERS_POSITION
			, "/index.php/ydapi/index/gloc"
	);

	/**
	 * 修改订单状态
	 */
	public static final ApiEndpoint changeOrderState = new ApiEndpoint(
			AType.CHANGE_ORDER_STATE
			, "/index.php/ydapi/index/upstate"
	);

	/**
	 * 获取余额
	 */
	public static final ApiEndpoint userBalance = new ApiEndpoint(
			AType.GET_USER_BALANCE
			, "/index.php/ydapi/index/userresum"
	);

	/**
	 * 我的提现
	 */
	public static final ApiEndpoint myCash = new ApiEndpoint(
			AType.GET_MY_CASH
			, "/index.php/ydapi/index/trance"
	);
	/**
	 * 余额列表
	 */
	public static final ApiEndpoint userBalanceList = new ApiEndpoint(
			AType.GET_USER_BALANCE_LIST
			, "/index.php/ydapi/index/bills"
	);

	/**
	 * 服务订单支付
	 */
	public static final ApiEndpoint serviceOrderPay = new ApiEndpoint(
			AType.SERVICE_ORDER_PAY
			, "/index.php/ydapi/index/createpaydeal"
	);

	/**
	 * app升级
	 */
	public static final ApiEndpoint checkUpgrade = new ApiEndpoint(
			AType.CHECK_UPGROUND
			, "/index.php/ydapi/index/version"
	);

	/**
	 * 发布拼车的线路
	 */
	public static final ApiEndpoint releaseShareCarLine = new ApiEndpoint(
			AType.RELEASE_SHARE_CAR_LINE
			, "/index.php/ydapi/index/addsfline"
	);

	/**
	 * 获取所有的拼车线路
	 */
	public static final ApiEndpoint shareCarLines = new ApiEndpoint(
			AType.GET_SHARE_CAR_LINE
			, "/index.php/ydapi/index/dclines"
	);
	/**
	 * 删除发布的拼车路线
	 */
	public static final ApiEndpoint deleteShareCarLine = new ApiEndpoint(
			AType.DELETE_SHARE_CAR_LINE
			, "/index.php/ydapi/index/dsfline"
	);

	/**
	 * 获取拼车用户记录
	 */
	public static final ApiEndpoint shareCarUsers = new ApiEndpoint(
			AType.GET_SHARE_CAR_USER
			, "/index.php/ydapi/index/sforders"
	);

	/**
	 * 抢单
	 */
	public static final ApiEndpoint grabOrder = new ApiEndpoint(
			AType.GRAB_ORDER
			, "/index.php/ydapi/index/robdeal"
	);

	/**
	 * 发送当前位置信息
	 */
	public static final ApiEndpoint sendCurrentPosition = new ApiEndpoint(
			AType.GET_SEND_CURRENT_POSITION
			, "/index.php/ydapi/index/uloc"
	);

	/**
	 * 获取个人信息接口
	 */
	public static final ApiEndpoint personalInfo = new ApiEndpoint(
			AType.GET_PERSONAL_INFO
			, "/index.php/ydapi/index/userinfo"
	);

	/**
	 *  发送消息 URL
	 */
	public static final ApiEndpoint sendMms = new ApiEndpoint(
			AType.SEND_MMS
			, "/api/ymzy/user/send/mms"
	);

	/**
	 *  获取消息 URL
	 */
	public static final ApiEndpoint getMms = new ApiEndpoint(
			AType.GET_MMS
			, "/api/ymzy/user/get/mms"
	);

	/**
	 *  消息请求 URL  message
	 */
	public static final ApiEndpoint message = new ApiEndpoint(
			AType.GET_MESSAGE
			, "/api/ymzy/user/get/message"
	);
	/**
	 *  上行ACK URL  message
	 */
	public static final ApiEndpoint ackMessage = new ApiEndpoint(
			AType.ACK_MESSAGE
			, "/api/ymzy/user/ack/message"
	);

	/**
	 * 获取token及服务地址
	 */
	public static final ApiEndpoint myProfile = new ApiEndpoint(
			AType.MY_PROFILE
			, "/api/ymzy/user/server/info"
	);

	/**
	 * 获取联系人状态
	 */
	public static final ApiEndpoint linkmanStatus = new ApiEndpoint(
			AType.GET_LINKMAN_STATUS
			, "/api/ymzy/get/linkman/status"
	);

	/**
	 * 添加联系人
	 */
	public static final ApiEndpoint addFriend = new ApiEndpoint(
			AType.ADD_FRIEND_UID
			, "/api/ymzy/add/friends"
	);

	/**
	 * 删除好友
	 */
	public static final ApiEndpoint deleteFriend = new ApiEndpoint(
			AType.DEL_FRIEND_UID
			, "/api/ymzy/delete/friends"
	);

	/**
	 * 确认加入好友
	 */
	public static final ApiEndpoint confirmFriend = new ApiEndpoint(
			AType.CONFORM_FRIEND_UID
			, "/api/ymzy/ack/append/friends"
	);

	/**
	 * 获取联系人
	 */
	public static final ApiEndpoint friendList = new ApiEndpoint(
			AType.GET_FRIENDS
			, "/api/ymzy/get/friends/list"
	);

	/**
	 * 搜索用户
	 */
	public static final ApiEndpoint searchUser = new ApiEndpoint(
			AType.SEARCH_USER
			, "/api/ymzy/get/user/info"
	);

	/**
	 * 充值支付
	 */
	public static final ApiEndpoint rechargePay = new ApiEndpoint(
			AType.RECHARGE_PAY
			, "/api/v1/recharge/pay/order"
	);

}
