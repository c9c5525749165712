package com.braleno.garvovia.util;

/**
 * Every field is a static final String set only from literals and other such constants, so each
 * one is a compile-time constant that javac copies into the classes that read it. After a host or
 * path here changes, every class that uses the constant must be recompiled, or it keeps the old
 * text. The class has no methods and no instance state; it only groups the addresses under the
 * section banners below.
 */
public class UrlConstants {

    private static final String peiyouHost = "https://training.forum.example";
    /**
     * This segment sits between peiyouHost and every training path. Each path appended after it
     * starts with "/", so a value here that ends in a slash would put a double slash into every
     * one of those addresses.
     */
    private static final String apiPath = "/api";
    /**
     * This segment is placed after "index.php/" in every th7Host endpoint of the Controller/action
     * form, so changing this one value moves all of them to another path segment at once. It is
     * public, so callers can build more addresses of the same shape from it.
     */
    public static final String portVersionPath = "Port_v2";
    public static final String th7Host = "https://www.forum.example/";
    // 首页头部推荐
    public static final String moreGrade = th7Host + "index.php/" + portVersionPath + "/Recommend/getMoreGrade";
    // 首页底部切换
    public static final String bottomNavigation = th7Host + "index.php/" + portVersionPath + "/Recommend/getBottomNavigation";
    // 首页新闻/导航切换
    public static final String newsAndNavigationBeta1 = th7Host + "index.php/" + portVersionPath + "/Recommend/getNewsAndNavigationBeta1";
    // 首页轮播/导航切换
    public static final String carouselAndNavigation = th7Host + "index.php/" + portVersionPath + "/Recommend/getCarouselAndNavigation";
    // 首页为您推荐
    public static final String recommendForYou = th7Host + "index.php/" + portVersionPath + "/Recommend/getRecommendForYou";
    // 进入专题
    public static final String enterSpecial = th7Host + "index.php/" + portVersionPath + "/Recommend/enterSpecial";
    // 订阅专题
    public static final String subscribeCollection = th7Host + "index.php/" + portVersionPath + "/Recommend/subscribeCollection";
    // 推荐页广告
    public static final String advertisement = th7Host + "index.php/" + portVersionPath + "/Recommend/getAdvertisement";
    // 推荐页广告
    public static final String advert = peiyouHost + apiPath + "/app/advert";
    // 首页活动列表
    public static final String activityListBeta = th7Host + "index.php/" + portVersionPath + "/Recommend/getActivityListBeta";
    // 首页活动列表
    public static final String activityList = peiyouHost + apiPath + "/test/app/activityList";
    // 首页活动二级菜单
    public static final String activityCategory = th7Host + "index.php/" + portVersionPath + "/Recommend/getActivityCategory";
    // 首页活动二级菜单
    public static final String activityCategoryAlt = peiyouHost + apiPath + "/test/app/activityCategory";
    // 线下活动日期
    public static final String activityDate = th7Host + "index.php/" + portVersionPath + "/Recommend/getActivityDate";
    // 学校年级列表
    public static final String gradeListSchool = th7Host + "index.php/" + portVersionPath + "/School/getGradeList";
    // 学校类别列表
    public static final String gradeCategoryList = th7Host + "index.php/" + portVersionPath + "/School/getGradeCategoryList";
    // 根据类别获取学校列表
    public static final String schoolListByCategory = th7Host + "index.php/" + portVersionPath + "/School/getSchoolListByCategory";
    // 学校择校对比
    public static final String schoolCompare = th7Host + "index.php/" + portVersionPath + "/Compare/schoolCompare";
    // 获取学校简介
    public static final String schoolVersion = th7Host + "index.php/" + portVersionPath + "/School/getSchoolVersion";
    // 获取学校详情 旧
    public static final String schoolDetails = th7Host + "index.php/" + portVersionPath + "/School/getSchoolDetails";
    // 根据标签获取今日热门
    public static final String todayHotByTag = th7Host + "index.php/" + portVersionPath + "/School/getTodayHotByTag";
    // 获取学校动态 新
    public static final String schoolDynamicsNew = th7Host + "index.php/" + portVersionPath + "/School/getSchoolDynamicsNew";
    // 获取学校公交信息及导航信息
    public static final String schoolCarAndNav = th7Host + "index.php/" + portVersionPath + "/School/getSchoolCarAndNav";
    // 学校详情导航
    public static final String schoolDetailNavigation = th7Host + "index.php/" + portVersionPath + "/School/getSchoolDetailNavigation";
    // 学校详情导航 新
    public static final String schoolDetailNavigationNew = th7Host + "index.php/" + portVersionPath + "/School/getSchoolDetailNavigationNew";
    // 获取当前学校帖子
    public static final String curSchoolThreads = th7Host + "index.php/" + portVersionPath + "/School/getCurSchoolThreads";
    // 最新话题
    public static final String schoolHotTopicList = th7Host + "index.php/" + portVersionPath + "/School/getSchoolHotTopicList";
    // 获取点评与新闻
    public static final String strategyOrNews = th7Host + "index.php/" + portVersionPath + "/School/getStrategyOrNews";
    // 学校H5页面
    public static final String schoolBaseH5 = th7Host + "index.php/" + portVersionPath + "/School/SchoolBaseH5";
    // 学校专家列表
    public static final String schoolExpertList = th7Host + "index.php/" + portVersionPath + "/School/getSchoolExpertList";
    // 学校专家提问
    public static final String schoolExpertAsk = th7Host + "index.php/" + portVersionPath + "/School/getSchoolExpertAsk";


    ////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////登录相关///////////////////////////////////////////////

    // 登录
    public static final String userLogin = th7Host + "index.php/" + portVersionPath + "/User/login";
    // 二维码扫描
    public static final String scanQrcode = th7Host + "index.php/" + portVersionPath + "/User/scanQrcode";
    // 二维码登录
    public static final String appConfirmLogin = th7Host + "index.php/" + portVersionPath + "/User/appConfirmLogin";
    // 取消二维码登录
    public static final String cancelQrcodeLogin = th7Host + "index.php/" + portVersionPath + "/User/cancelQrcodeLogin";
    // qq登录
    public static final String qqLogin = th7Host + "index.php/" + portVersionPath + "/User/qqLogin";
    // 微信登录
    public static final String wechatLogin = th7Host + "index.php/" + portVersionPath + "/User/wechatLogin";
    // 三方登录注册账号密码
    public static final String wechatRegisterN1 = th7Host + "index.php/" + portVersionPath + "/User/wechatRegisterN1";

    // 添加关注学校
    public static final String followSchool = th7Host + "index.php/" + portVersionPath + "/School/followSchool";

    ////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////论坛相关///////////////////////////////////////////////
    // 社区首页nav
    public static final String newClassHomePage = th7Host + "index.php/" + portVersionPath + "/Community/getNewClassHomePage";
    // 精华帖子列表
    public static final String newDigestThreadList = th7Host + "index.php/" + portVersionPath + "/Community/getNewDigestThreadList";
    // 帖子列表
    public static final String threadListV1 = th7Host + "index.php/" + portVersionPath + "/Community/getThreadListV1";
    // 模块分类
    public static final String boardThreadClass = th7Host + "index.php/" + portVersionPath + "/Community/getBoardThreadClass";
    // 社区首页板块
    public static final String newBoardsAndSections = th7Host + "index.php/" + portVersionPath + "/Community/getNewBoardsAndSections";
    // 获取所有板块
    public static final String boardsAndSectionsV1 = th7Host + "index.php/" + portVersionPath + "/Community/getBoardsAndSectionsV1";
    // 保存收藏板块
    public static final String saveFavBoards = th7Host + "index.php/" + portVersionPath + "/Community/saveFavBoards";

    ////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////手机号获取验证码///////////////////////////////////////////////
    // 验证手机号
    public static final String acceptVerify = th7Host + "index.php/" + portVersionPath + "/User/acceptVerify";
    // 修改验证
    public static final String acceptVerifyN1 = th7Host + "index.php/" + portVersionPath + "/User/acceptVerifyN1";
    // 发送手机验证码
    public static final String sendMobileVerify = th7Host + "index.php/" + portVersionPath + "/Certification/sendMobileVerify";
    // 发送手机验证码 for培优
    public static final String peiyouSmsSend = peiyouHost + apiPath + "/app/sms/send";
    // 三方登录绑定手机号
    public static final String bindUserMobile = th7Host + "index.php/" + portVersionPath + "/User/bindUserMobile";
    // 三方登录绑定手机账号密码
    public static final String rebindMobileWithUser = th7Host + "index.php/" + portVersionPath + "/Certification/rebindMobileWithUser";
    // 验证手机验证码
    public static final String checkVerifyToGetUser = th7Host + "index.php/" + portVersionPath + "/Certification/checkVerifyToGetUser";
    // 重置密码
    public static final String resetPassword = th7Host + "index.php/" + portVersionPath + "/Certification/resetPassword";
    // 注册账号密码
    public static final String registerN1 = th7Host + "index.php/" + portVersionPath + "/User/RegisterN1";
    // 注册账号密码
    public static final String register = th7Host + "index.php/" + portVersionPath + "/Certification/register";
    // 验证手机验证码 for培优
    public static final String peiyouSmsCheck = peiyouHost + apiPath + "/app/sms/check";


    ////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////论坛评论回复///////////////////////////////////////////////
    // 发帖
    public static final String posting = th7Host + "index.php/" + portVersionPath + "/Community/posting";
    // 帖子回复
    public static final String reply = th7Host + "index.php/" + portVersionPath + "/Community/reply";
    // 专家点评
    public static final String expertComment = th7Host + "index.php/" + portVersionPath + "/Discovery/expertComment";
    // 帖子关注
    public static final String followPost = th7Host + "index.php/" + portVersionPath + "/Community/followpost";

    ////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////个人中心///////////////////////////////////////////////
    // 个人中心统计数
    public static final String personCenterSum = th7Host + "index.php/" + portVersionPath + "/User/getPersonCenterSum";
    // 消息角标
    public static final String messageSummary = th7Host + "index.php/" + portVersionPath + "/User/getMessageSummary";
    // 关注页角标
    public static final String myFollowCountApi = th7Host + "index.php/" + portVersionPath + "/User/myFollowCountApi";
    /* 个人中心-论坛模块
    * 发过的贴*/
    public static final String userThread = th7Host + "index.php/" + portVersionPath + "/User/userThread";
    /* 个人中心-论坛模块
    * 回复的帖子*/
    public static final String userReplayThread = th7Host + "index.php/" + portVersionPath + "/User/userReplayThread";
    /* 个人中心-论坛模块
    * 收藏的贴*/
    public static final String userFavoriteThread = th7Host + "index.php/" + portVersionPath + "/User/userFavoriteThread";
    /* 消息提醒-论坛模块*/
    public static final String replyPrompt = th7Host + "index.php/" + portVersionPath + "/User/getReplyPrompt";
    /* 消息中心 系统通知*/
    public static final String systemMessage = th7Host + "index.php/" + portVersionPath + "/User/getSystemMessage";
    /* 私信*/
    public static final String pmMessages = th7Host + "index.php/" + portVersionPath + "/User/getPmMessages";
    /* 私信*/
    public static final String pmList = th7Host + "index.php/" + portVersionPath + "/User/getPmList";
    /* 私信*/
    public static final String insertFriendPm = th7Host + "index.php/" + portVersionPath + "/User/insertFriendPm";
    // 我关注的人
    public static final String myFollowUser = th7Host + "index.php/" + portVersionPath + "/User/myFollowUser";
    // 关注我的人
    public static final String followMeUser = th7Host + "index.php/" + portVersionPath + "/User/followMeUser";
    // 我关注的人内容
    public static final String myFollowUserThread = th7Host + "index.php/" + portVersionPath + "/User/myFollowUserThread";
    // 加关注
    public static final String followUser = th7Host + "index.php/" + portVersionPath + "/User/followUser";
    // 根据uid获取用户信息
    public static final String userInfoByUid = th7Host + "index.php/" + portVersionPath + "/User/getUserInfoByUid";
    // 反馈信息
    public static final String feedbackWithPic = th7Host + "index.php/" + portVersionPath + "/User/feedbackWithPic";
    // 修改密码
    public static final String modPassword = th7Host + "index.php/" + portVersionPath + "/User/modPassword";
    // 修改头像图片
    public static final String modAvatar = th7Host + "index.php/" + portVersionPath + "/User/modAvatar";
    // 修改年级信息  我的孩子
    public static final String updateUserGrade = th7Host + "index.php/" + portVersionPath + "/User/updateUserGrade";
    // 保存性别
    public static final String saveUserGender = th7Host + "index.php/" + portVersionPath + "/User/saveUserGender";
    // 用户资料
    public static final String userProfile = th7Host + "index.php/" + portVersionPath + "/User/getUserProfile";
    // 签到接口
    public static final String sign = th7Host + "index.php/" + portVersionPath + "/User/sign";
    // 获取手机号信息
    public static final String mobile = th7Host + "index.php/" + portVersionPath + "/User/getMobile";

    ////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////专家百问///////////////////////////////////////////////
    // 发现-百家问答 最近回答
    public static final String recentlyAskList = th7Host + "index.php/" + portVersionPath + "/Discovery/getRecentlyAskList";
    // 发现-百家问答 热门问题
    public static final String hotAskList = th7Host + "index.php/" + portVersionPath + "/Discovery/getHotAskList";
    // 发现-百家问答 推荐问题
    public static final String recommendAskList = th7Host + "index.php/" + portVersionPath + "/Discovery/getRecommendAskList";
    // 发现-标签问题列表
    public static final String labelQuestionList = th7Host + "index.php/" + portVersionPath + "/Discovery/getLabelQuestionList";
    // 发现-我的提问
    public static final String myQuestionList = th7Host + "index.php/" + portVersionPath + "/Discovery/getMyQuestionList";
    // 是不是专家
    public static final String isExpertOrNot = th7Host + "index.php/" + portVersionPath + "/Discovery/isExpertOrNot";
    // 发现-提问活水
    public static final String askSpringWater = th7Host + "index.php/" + portVersionPath + "/Discovery/getAskSpringWater";
    // 获取专家相关的广告
    public static final String expertAds = th7Host + "index.php/" + portVersionPath + "/Discovery/getExpertAds";
    // 专家分类
    public static final String expertClassification = th7Host + "index.php/" + portVersionPath + "/Discovery/getExpertClassification";
    // 获取提问页的url
    public static final String expertAskUrl = th7Host + "index.php/" + portVersionPath + "/Discovery/getExpertAskUrl";
    // 回答语音
    public static final String answerWithVoice = th7Host + "index.php/" + portVersionPath + "/Discovery/answerWithVoice";
    // 关注专家
    public static final String followExpert = th7Host + "index.php/" + portVersionPath + "/Discovery/followExpert";
    // 语音提问
    public static final String askInfoWithVoice = th7Host + "index.php/" + portVersionPath + "/Discovery/askInfoWithVoice";
    // 查看回答
    public static final String keekAnswer = th7Host + "index.php/" + portVersionPath + "/Discovery/keekAnswer";

    ////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////点赞///////////////////////////////////////////////
    /**
     * 点赞
     */
    public static final String giveThumbUp = th7Host + "index.php/" + portVersionPath + "/Community/giveThumbUp";

    ////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////版本信息///////////////////////////////////////////////
    // 检查更新
    public static final String versionUpdate = th7Host + "index.php/" + portVersionPath + "/Version/versionUpdate";
    // 热修复信息
    public static final String tinkerPatchByVersion = th7Host + "index.php/" + portVersionPath + "/Version/getTinkerPatchByVersion";
    // 找回密码
    public static final String findPasswordApp = th7Host + "index.php/" + portVersionPath + "/User/findPassword.html?client=app";

    ////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////搜索///////////////////////////////////////////////
    /**
     * 搜索课程
     */
    public static final String searchCourse = th7Host + "index.php/" + portVersionPath + "/Course/searchCourse";
    /**
     * 搜索专家或问题
     */
    public static final String searchExpertOrQuestion = th7Host + "index.php/" + portVersionPath + "/Discovery/searchExpertOrQuestion";
    /**
     * 搜索全部 培优
     */
    public static final String searchContent = peiyouHost + apiPath + "/app/search/content";
    /**
     * 搜索qq群
     */
    public static final String searchQqGroup = th7Host + "index.php/" + portVersionPath + "/Recommend/searchQQgroup";
    /**
     * 搜索关键字 培优
     */
    public static final String searchKeywords = peiyouHost + apiPath + "/app/search/keywords";

    ////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////首页悬浮球///////////////////////////////////////////////
    /**
     * 添加首页悬浮球
     */
    public static final String addHomeFavorite = th7Host + "index.php/" + portVersionPath + "/User/addHomeFavorite";

    ////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////小红点///////////////////////////////////////////////
    /**
     * 获取帖子url
     */
    public static final String threadUrl = th7Host + "index.php/" + portVersionPath + "/Community/getThreadUrl";

    ////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////论坛头像///////////////////////////////////////////////
    /**
     * 获取论坛头像
     */
    public static final String threadAvatar = th7Host + "index.php/" + portVersionPath + "/Community/getThreadAvatar";

    ////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////我的活水///////////////////////////////////////////////
    /**
     * 帮助中心
     */
    public static final String faqsPage = th7Host + "webstatic/faqs.html";
    /**
     * 任务和签到
     */
    public static final String everyTask = th7Host + "index.php/" + portVersionPath + "/Currency/getEveryTask";
    /**
     * 活水规则
     */
    public static final String springWater = th7Host + "index.php/" + portVersionPath + "/Currency/getSpringWater";
    /**
     * 提现
     */
    public static final String withdrawCash = th7Host + "index.php/" + portVersionPath + "/Currency/withdrawCash";
    /**
     * 用户活水
     */
    public static final String userSpringWater = th7Host + "index.php/" + portVersionPath + "/Currency/getUserSpringWater";
    /**
     * 活水明细
     */
    public static final String springWaterDetails = th7Host + "index.php/" + portVersionPath + "/Currency/getSpringWaterDetails";

    //////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////分享///////////////////////////////////////////////
    /**
     * 分享成功回调
     */
    public static final String shareArticleCallBack = th7Host + "index.php/" + portVersionPath + "/Community/shareArticleCallBack";

    ////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////专家分类///////////////////////////////////////////////
    // 发现页 分类 标签接口 标签分类
    public static final String expertLabelCategory = th7Host + "index.php/" + portVersionPath + "/Discovery/getExpertLabelCategory";
    // 发现页 分类 标签接口 标签分类列表
    public static final String expertLabelList = th7Host + "index.php/" + portVersionPath + "/Discovery/getExpertLabelList";
    // 关注标签
    public static final String followLabel = th7Host + "index.php/" + portVersionPath + "/Discovery/followLabel";
    // 获取新专家分类
    public static final String newExpertClassify = th7Host + "index.php/" + portVersionPath + "/Discovery/getNewExpertClassify";
    // 根据新分类获取专家列表
    public static final String expertListByNewClassify = th7Host + "index.php/" + portVersionPath + "/Discovery/getExpertListByNewClassify";
    // 获取我关注的专家
    public static final String followExpertList = th7Host + "index.php/" + portVersionPath + "/Discovery/getFollowExpertList";
    // 获取关注专家的问题列表
    public static final String followExpertQuestionList = th7Host + "index.php/" + portVersionPath + "/Discovery/getFollowExpertQuestionList";
    // 获取关注标签
    public static final String followLabelList = th7Host + "index.php/" + portVersionPath + "/Discovery/getFollowLabelList";
    // 关注的标签问题列表
    public static final String followLabelQuestionList = th7Host + "index.php/" + portVersionPath + "/Discovery/getFollowLabelQuestionList";

    ////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////上传语音///////////////////////////////////////////////
    // 上传语音
    public static final String uploadVoiceFile = th7Host + "index.php/" + portVersionPath + "/VoiceLive/uploadFile";

    ////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////培优///////////////////////////////////////////////
    // 支付签名
    public static final String paySign = th7Host + "apppay/getSign.php";
    // 微信移动支付
    public static final String wechatPayWxpay = th7Host + "wechatPay/wxpay.php";
    // 好课支付
    public static final String haokePay = th7Host + "index.php/" + portVersionPath + "/Course/haokePay";
    // 最新订单
    public static final String userOrderNew = th7Host + "index.php/" + portVersionPath + "/User/getUserOrderNew";
    // 删除订单
    public static final String delUserOrder = th7Host + "index.php/" + portVersionPath + "/User/delUserOrder";
    // 根据商品id获取详情页信息 旧
    public static final String goodsInfo = th7Host + "index.php/" + portVersionPath + "/Course/getGoodsInfo";
    // 根据专题id获取专题详情页信息 新
    public static final String compositionInfo = th7Host + "index.php/" + portVersionPath + "/Course/getCompositionInfo";
    // 活水兑换 新
    public static final String compositionSpringWaterPay = th7Host + "index.php/" + portVersionPath + "/Course/compositionSpringWaterPay";
    // 查询用户加购未支付的信息 新
    public static final String compositionNoPay = th7Host + "index.php/" + portVersionPath + "/Course/compositionNoPay";
    // 课程评论 新
    public static final String commentCourse = th7Host + "index.php/" + portVersionPath + "/Course/commentCourse";
    // 是否购买
    public static final String isBuyGoods = th7Host + "index.php/" + portVersionPath + "/Course/isBuyGoods";
    // 优惠券
    public static final String couponList = th7Host + "index.php/" + portVersionPath + "/Currency/getCouponList";
    // 在线学习下单
    public static final String learnOnlineOrder = peiyouHost + apiPath + "/app/learnOnline/order";

    ////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////培优 微信返利///////////////////////////////////////////////
    // 校验邀请码
    public static final String checkInviteCode = th7Host + "index.php/" + portVersionPath + "/WechatRebate/checkInviteCode";

    ////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////QQ群///////////////////////////////////////////////
    // 获取QQ群类别
    public static final String qqGroupCategory = th7Host + "index.php/" + portVersionPath + "/Recommend/getQQGroupCategory";
    // 根据QQ群类别获取QQ群信息
    public static final String qqGroupList = th7Host + "index.php/" + portVersionPath + "/Recommend/getQQGroupList";

    ////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////在线学习///////////////////////////////////////////////
    // 在线学习详情
    public static final String learnOnlineInfo = peiyouHost + apiPath + "/app/learnOnline/info";
    // 在线学习视频列表
    public static final String learnOnlineLesson = peiyouHost + apiPath + "/app/learnOnline/lesson";
    // 在线学习播放进度
    public static final String learnOnlinePlay = peiyouHost + apiPath + "/app/learnOnline/play";
    // 在线学习免费接口
    public static final String learnOnlineOrderFree = peiyouHost + apiPath + "/app/learnOnline/order/free";
    // 在线学习里的语音和视频直播在线人数接口
    public static final String viewCourseUserList = th7Host + "index.php/" + portVersionPath + "/VideoLive/getViewCourseUserList";
    // 在线学习分类
    public static final String learnOnlineCategory = peiyouHost + apiPath + "/app/learnOnline/category";
    // 在线学习首页
    public static final String learnOnlineIndex = peiyouHost + apiPath + "/app/learnOnline/index";
    // 我的课程
    public static final String learnOnlineMine = peiyouHost + apiPath + "/app/learnOnline/mine";
    // 在线学习直播关闭接口
    public static final String learnOnlineLiveTurnoff = peiyouHost + apiPath + "/app/learnOnline/live/turnoff";
    // 在线学习课程评论 新版
    public static final String learnOnlineCommentSave = peiyouHost + apiPath + "/app/learnOnline/comment/save";
    // 在线学习课程评论
    public static final String learnOnlineComment = peiyouHost + apiPath + "/app/learnOnline/comment";

    ////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////挑校///////////////////////////////////////////////
    // 机构列表
    public static final String organization = peiyouHost + apiPath + "/organization";
    // 机构公告列表
    public static final String organizationNewsList = peiyouHost + apiPath + "/organizationNewsList";
    // 选校
    public static final String pySelected = peiyouHost + apiPath + "/pySelected";
    // 择校结果
    public static final String pySchList = peiyouHost + apiPath + "/pySchList";
    // 选校学校详情
    public static final String schoolDetail = peiyouHost + apiPath + "/schoolDetail";
    // 培优活动专题
    public static final String wechatForumList = peiyouHost + apiPath + "/wechatForumList";
    // 搜索联想
    public static final String searchKeywordsAlt = peiyouHost + apiPath + "/app/search/keywords";
    // 机构和课程搜索
    public static final String searchOrgAndCourse = peiyouHost + apiPath + "/searchOrgAndCourse";
    // 年级学科
    public static final String gradeAndSubject = peiyouHost + apiPath + "/getGradeAndSubject";
    // 提交咨询
    public static final String subConsultation = peiyouHost + apiPath + "/subConsultation";
    // 关注机构
    public static final String orgFollow = peiyouHost + apiPath + "/orgFollow";
    // 学校分享数据
    public static final String schoolShareData = peiyouHost + apiPath + "/schoolShareData";
    // 提交报名
    public static final String subApply = peiyouHost + apiPath + "/subApply";
    // 咨询统计
    public static final String subConsuStatistics = peiyouHost + apiPath + "/subConsuStatistics";

    ////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////幼小衔接///////////////////////////////////////////////
    // 幼小衔接承诺书
    public static final String trainCommitment = peiyouHost + apiPath + "/app/train/commitment";
    // 幼小衔接学校列表
    public static final String trainSchoolList = peiyouHost + apiPath + "/app/train/school/list";
    // 幼小衔接问题列表
    public static final String trainQuestion = peiyouHost + apiPath + "/app/train/question";

    ////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////首页///////////////////////////////////////////////
    // 首页
    public static final String indexVersion3 = peiyouHost + apiPath + "/test/app/index/version/3";
    // 学习点/往期更多
    public static final String pointOrPastMore = peiyouHost + apiPath + "/test/app/pointOrPast/more";

    ////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////名人///////////////////////////////////////////////
    // 名人列表
    public static final String fameList = peiyouHost + apiPath + "/app/fameList";
    // 名人
    public static final String fame = peiyouHost + apiPath + "/app/fame";
    // 名人堂
    public static final String fameHall = peiyouHost + apiPath + "/app/fameHall";


    ////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////学习点///////////////////////////////////////////////
    // 学习点列表
    public static final String pointViewList = peiyouHost + apiPath + "/app/pointView/list";
    // 学习点分段
    public static final String pointViewSection = peiyouHost + apiPath + "/app/pointView/section";
    // 学习点
    public static final String pointView = peiyouHost + apiPath + "/app/pointView";

    ////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////往期///////////////////////////////////////////////
    // 往期
    public static final String past = peiyouHost + apiPath + "/app/past";

    ////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////用户信息///////////////////////////////////////////////
    // 年级列表
    public static final String gradeList = peiyouHost + apiPath + "/app/user/gradeList";
    // 绑定孩子
    public static final String bindGrade = peiyouHost + apiPath + "/app/user/bindGrade";

    ////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////学校///////////////////////////////////////////////
    // 学校头部信息
    public static final String schoolHead = peiyouHost + apiPath + "/app/school/head";
    // 学校列表
    public static final String schoolList = peiyouHost + apiPath + "/app/school/list";
    // 提交信息
    public static final String schoolAnswer = peiyouHost + apiPath + "/app/school/answer";
    // 检查搜索关键字
    public static final String checkKeyword = peiyouHost + apiPath + "/app/search/checkKeyword";
    // 学校详情 新版
    public static final String newGetSchoolInfo4 = peiyouHost + apiPath + "/app/school/newGetSchoolInfo4";

    ////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////用户操作///////////////////////////////////////////////
    // 动态码登录
    public static final String dynamicLogin = peiyouHost + apiPath + "/app/user/login/dynamic";
    // 注册
    public static final String peiyouRegister = peiyouHost + apiPath + "/app/user/register";
    // 登录
    public static final String peiyouLogin = peiyouHost + apiPath + "/app/user/login";
    // qq登录
    public static final String peiyouQqLogin = peiyouHost + apiPath + "/app/user/login/qq";
    // 微信登录
    public static final String peiyouWechatLogin = peiyouHost + apiPath + "/app/user/login/wechat";
    // 验证码
    public static final String verifySend = peiyouHost + apiPath + "/app/user/verify/send";
    // 认证
    public static final String certification = peiyouHost + apiPath + "/app/user/certification";
    // qq注册
    public static final String peiyouQqRegister = peiyouHost + apiPath + "/app/user/register/qq";
    // 微信注册
    public static final String peiyouWechatRegister = peiyouHost + apiPath + "/app/user/register/wechat";
    // 密码检查
    public static final String passwordCheck = peiyouHost + apiPath + "/app/user/password/check";
    // 重置密码
    public static final String passwordReset = peiyouHost + apiPath + "/app/user/password/reset";
    // 验证码验证
    public static final String verifyCheck = peiyouHost + apiPath + "/app/user/verify/check";
    // 改昵称
    public static final String accountRename = peiyouHost + apiPath + "/app/user/account/rename";
    // 保存第一次设置
    public static final String accountSetting = peiyouHost + apiPath + "/app/user/account/setting";
    // 保存马甲
    public static final String accountMajia = peiyouHost + apiPath + "/app/user/account/majia";
    // token更新
    public static final String tokenUpdate = peiyouHost + apiPath + "/app/user/token/update";
}
