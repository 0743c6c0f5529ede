package com.zalrano.paopaoshow.cy;

/**
 * These are compile-time String constants, so Java inlines them into callers. Changing a value
 * needs callers recompiled, and it changes the event id or key that gets reported.
 */
public class CYAgentConstants {
	public static final String ACTIVE = "active"; // 启动APP事件，用于CY agent追踪，此参数为固定, 不建议修改
	// ---------------------------------------------------------------------------------------------------------------------------------
	public static final String KEY_SEX = "sex";
	/**
	 * KEY_ values are map keys passed to PB_CYAgent.onEvent; a key repeated in one call keeps only
	 * its last value.
	 */
	public static final String KEY_ID = "id";
	public static final String KEY_MANFEMALE = "manfemale";
	/**
	 * VALUE_FEMALE and VALUE_MAN are what the PB_CY_TOOLS gender helpers return.
	 */
	public static final String VALUE_FEMALE = "female";
	public static final String VALUE_MAN = "man";
	/**
	 * Keys are matched as exact strings, so case and spelling must stay identical.
	 */
	public static final String KEY_WFOCUS = "wfocus";
	public static final String KEY_FANS = "fans";
	public static final String KEY_CHOOSE = "choose";
	public static final String KEY_FOCUS = "focus";
	public static final String KEY_SCORE = "score";
	public static final String KEY_CHARM = "charm";

	// ----------------------------------------------
	public static final String BTN_YAOZHAOPIAN = "Btn_yaozhaopian"; // 人-瞟/看/摇 照片 按钮
	/**
	 * Event ids form a dash-joined path. A top-level button is "Btn_x", a child drops "Btn_" from
	 * the parent and adds its own, for example "Btn_yaozhaopian" then "yaozhaopian-Btn_liebiao"
	 * then "yaozhaopian-liebiao-Btn_meilizhi".
	 */
	public static final String YAOZHAOPIAN_BTN_LIEBIAO = "yaozhaopian-Btn_liebiao"; // YYYYY 更多 在人-瞟/看/摇
																					// 效果下有；随机出现；摇一摇要出现
	public static final String YAOZHAOPIAN_BTN_ZHUYE = "yaozhaopian-Btn_zhuye"; // 主页 在人-瞟/看/摇 效果下有；随机出现；摇一摇要出现
	/**
	 * Sibling events under one parent share the same "yaozhaopian-" prefix, so they can be grouped
	 * by prefix.
	 */
	public static final String YAOZHAOPIAN_BTN_PINGLUN = "yaozhaopian-Btn_pinglun"; // 评论 在人-瞟/看/摇 效果下有；随机出现；摇一摇要出现
	/**
	 * Ids are case-sensitive. Mixed-case segments such as "Btn_Taphoto" and "Btn_Tadexiangce"
	 * below must be kept exactly as written.
	 */
	public static final String YAOZHAOPIAN_BTN_DIANZAN = "yaozhaopian-Btn_dianzan"; // 赞 在人-瞟/看/摇
																					// 效果下有；随机出现；摇一摇要出现
	public static final String YAOZHAOPIAN_BTN_XIAYIGE = "yaozhaopian-Btn_xiayige"; // 下一张指的就是换一批 在人-瞟/看/摇
																					// 效果下有；随机出现；摇一摇要出现

	// ----------------------------------------------
	public static final String YAOZHAOPIAN_LIEBIAO_BTN_MEILIZHI = "yaozhaopian-liebiao-Btn_meilizhi"; // 魅力值
																										// 在更多
																										// 列表里
	public static final String YAOZHAOPIAN_LIEBIAO_BTN_LIAOTIAN = "yaozhaopian-liebiao-Btn_liaotian";// 聊天
																										// 在更多
																										// 列表里
	public static final String YAOZHAOPIAN_LIEBIAO_BTN_TAPHOTO = "yaozhaopian-liebiao-Btn_Taphoto"; // xxxx拍的照片
																									// 在更多
																									// 列表里
	public static final String YAOZHAOPIAN_LIEBIAO_BTN_JIFEN = "yaozhaopian-liebiao-Btn_jifen"; // 积分
																								// 在更多
																								// 列表里
	public static final String YAOZHAOPIAN_LIEBIAO_BTN_ADDFOCUS = "yaozhaopian-liebiao-Btn_addfocus"; // 关注
																										// 在更多
																										// 列表里
	public static final String YAOZHAOPIAN_LIEBIAO_BTN_JUBAO = "yaozhaopian-liebiao-Btn_jubao"; // 举报
																										// 在更多
																										// 列表里

	// ----------------------------------------------
	public static final String YAOZHAOPIAN_ZHUYE_BTN_MEILIZHI = "yaozhaopian-zhuye-Btn_meilizhi"; // 魅力指
																									// 在
																									// 主页
																									// 里
	public static final String YAOZHAOPIAN_ZHUYE_BTN_ADDFOCUS = "yaozhaopian-zhuye-Btn_addfocus"; // 关注
																									// 在
																									// 主页
																									// 里
	public static final String YAOZHAOPIAN_ZHUYE_BTN_LAHEIJUBAO = "yaozhaopian-zhuye-Btn_laheijubao";// 拉黑_举报
																										// 在
																										// 主页
																										// 里
	public static final String YAOZHAOPIAN_ZHUYE_BTN_LIAOTIAN = "yaozhaopian-zhuye-Btn_liaotian"; // 聊天
																										// 在
																										// 主页
																										// 里
	public static final String YAOZHAOPIAN_ZHUYE_BTN_JIFEN = "yaozhaopian-zhuye-Btn_jifen"; // 积分
																									// 在
																									// 主页
																									// 里

	// ----------------------------------------------

	public static final String BTN_FAXIAN = "Btn_faxian"; // 发现 按钮

	// ----------------
	public static final String FAXIAN_BTN_REMENYONGHU = "faxian-Btn_remenyonghu"; // 热门用户
																					// 在
																					// 发现
																					// 效果下
	public static final String FAXIAN_BTN_GUANZHUDONGTAI = "faxian-Btn_guanzhudongtai"; // 关注动态
																						// 在
																						// 发现
																						// 效果下
	public static final String FAXIAN_BTN_SOUSUOYONGHU = "faxian-Btn_sousuoyonghu"; // 搜索用户
																					// 在
																					// 发现
																					// 效果下

	// ---------------------------------
	public static final String FAXIAN_REMENYONGHU_BTN_LIEBIAO = "faxian-remenyonghu-Btn_liebiao"; // 列表
																									// 在
																									// 热门用户
																									// 里
	public static final String FAXIAN_REMENYONGHU_BTN_HUANYIPI = "faxian-remenyonghu-Btn_huanyipi"; // 换一批
																									// 在
																									// 热门用户
																									// 里

	// ---------------------------------
	public static final String FAXIAN_FOCUSDONGTAI_BTN_LIEBIAO = "faxian-focusdongtai-Btn_liebiao"; // 列表
																									// 在
																									// 关注动态
																									// 里
	public static final String FAXIAN_FOCUSDONGTAI_BTN_QINGKONG = "faxian-focusdongtai-Btn_qingkong"; // 清空
																										// 在
																										// 关注动态
																										// 里
	// ----------------------------------------------

	public static final String BTN_XIAOXI = "Btn_xiaoxi"; // 消息 按钮

	// ----------------
	public static final String XIAOXI_BTN_LIAOTIAN = "xiaoxi-Btn_liaotian"; // 聊天
																			// 在
																			// 消息
																			// 效果下
	public static final String XIAOXI_BTN_ZAN = "xiaoxi-Btn_zan"; // 赞 在 消息 效果下
	/**
	 * Each event id must stay unique. Two constants sharing a value would be counted as one event.
	 */
	public static final String XIAOXI_BTN_PINGLUN = "xiaoxi-Btn_pinglun"; // 评论
																			// 在
																			// 消息
																			// 效果下

	// -------------------------------------------------
	public static final String XIAOXI_LIAOTIAN_BTN_LIEBIAO = "xiaoxi-liaotian-Btn_liebiao"; // 列表
																									// 在
																									// 聊天
																									// 效果下

	// ----------------------------------------------

	public static final String BTN_WO = "Btn_wo"; // 我 按钮

	// ----------------
	public static final String WO_BTN_GEXINGQIANMING = "wo-Btn_gexingqianming";// 个性签名
																				// 在
																				// 我
																				// 效果下
	public static final String WO_BTN_MEILIZHI = "wo-Btn_meilizhi";// 魅力指 在 我 效果下
																	// 内置在我的积分内
	public static final String WO_BTN_JIFEN = "wo-Btn_jifen"; // 积分 在 我 效果下
	/**
	 * The same button on different screens gets a distinct id. For example, "wo-Btn_meilizhi",
	 * "yaozhaopian-zhuye-Btn_meilizhi" and "qitayonghuzhuye-Btn_meilizhi" are reported separately.
	 */
	public static final String WO_BTN_FENSI = "wo-Btn_fensi"; // 粉丝 在 我 效果下
	public static final String WO_BTN_GUANZHU = "wo-Btn_guanzhu"; // 关注 在 我 效果下
	/**
	 * Top-level buttons (BTN_*) have no dash. Only ids nested under a screen contain "-".
	 */
	public static final String WO_BTN_WODEXIANGCE = "wo-Btn_wodexiangce"; // 我的相册 在 我 效果下

	// ---------------------------------
	public static final String WO_GUANZHU_BTN_LIEBIAO = "wo-guanzhu-Btn_liebiao";// 列表
																					// 在
																					// 关注
																					// 里

	// ----------------------------------------------
	public static final String BTN_SHANGCHUAN = "Btn_shangchuan";// 上传 按钮

	// ----------------------------------------------
	public static final String BTN_PAIZHAOPIAN = "Btn_paizhaopian";// 拍照片 按钮

	// ----------------------------------------------
	public static final String BTN_LIAOTIAN_FASONG = "Btn_liaotian_fasong"; // 聊天_发送
																			// 发送
																			// 按钮

	// ----------------------------------------------
	public static final String BTN_CHAKANZHAOPIAN = "Btn_chakanzhaopian"; // 查看照片
																			// 照片
	// -----------------

	public static final String BTN_QITAYONGHUZHUYE = "Btn_qitayonghuzhuye"; // 其他用户主页 按钮

	// -------------
	public static final String QITAYONGHUZHUYE_BTN_DEFOCUS = "qitayonghuzhuye-Btn_defocus"; // 取消关注
																							// 在
																							// 其他用户主页
																							// 里
	public static final String QITAYONGHUZHUYE_BTN_ADDFOCUS = "qitayonghuzhuye-Btn_addfocus"; // 关注
																								// 在
																								// 其他用户主页
																								// 里
	public static final String QITAYONGHUZHUYE_BTN_LAHEIJUBAO = "qitayonghuzhuye-Btn_laheijubao";// 拉黑_举报
																									// 在
																									// 其他用户主页
																									// 里
	public static final String QITAYONGHUZHUYE_BTN_FALILIAOTIAN = "qitayonghuzhuye-Btn_faliliaotian";// 发起聊天
																										// 在
																										// 其他用户主页
																										// 里
	public static final String QITAYONGHUZHUYE_BTN_MEILIZHI = "qitayonghuzhuye-Btn_meilizhi"; // 魅力值
																								// 在
																								// 其他用户主页
																								// 里
	public static final String QITAYONGHUZHUYE_BTN_TADEXIANGCE = "qitayonghuzhuye-Btn_Tadexiangce";// TA的
																									// 在
																									// 其他用户主页
																									// 里
	public static final String QITAYONGHUZHUYE_BTN_JIFEN = "qitayonghuzhuye-Btn_jifen"; // 积分
																							// 在
																							// 其他用户主页
																							// 里
}
