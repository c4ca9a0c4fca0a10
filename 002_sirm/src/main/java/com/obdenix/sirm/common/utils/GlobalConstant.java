package com.obdenix.sirm.common.utils;

/**
 * 常量类.
 */

public class GlobalConstant {

	//ACTION结尾
	public static final String ACTION_POSTFIX = "xn";
	//存放当前用户session
	public static final String SESSION_USER = "user";
	//存放当前URL路径SESSION
	public static final String SESSION_STACK_URL = "stack_url";
	//存放当前URL路径(跳转页面时为目标页面)
	public static final String SESSION_STACK_RAMUS_PREFIX = "stack_";
	//存放链接URL路径(跳转页面时为链接源页面)
	public static final String SESSION_MENU_URL = "menu_url";
	//保存FORM
	public static final String SESSION_QUERYLIST = "queryList";
	//原始名字
	public static final String SESSION_QRIGINNAME = "originName";
	//延迟存储对象SESSION
	public static final String SESSION_DELAYOBJECT = "delayObject";
	//附件列表
	public static final String SESSION_ATTACHMENTLIST = "attachmentList_<UID>_<TYPE>";
	//附件指定类型的TYPE
	public static final String SESSION_ATTACHMENT_TARGETTYPE = "attachment_targetType";
	//附件SOURCEID
	public static final String SESSION_ATTACHMENT_SOURCEID = "attachment_sourceId";
	//存放REQUEST中BTNCODE的KEY
	public static final String REQUEST_BTN_CODE = "btn_code";
	//存放REQUST中LABEL的KEY
	public static final String REQUEST_LABEL_CODE = "btn_label";
	//标签共通DO
	public static final String LABEL_COMMON_OBJECT = "commonDO";
	//存放REQUEST时授权对象展示的KEY
	public static final String REQUEST_AUTHOBJECT_TYPE = "authObjectType";
	//存放REQUEST时授权对象展示Other的KEY
    public static final String REQUEST_AUTHOBJECT_OTHER_TYPE = "authObjectOtherType";
	//存放REQUEST中TABLEHEAD的KEY
	public static final String REQUEST_TABLE_HEAD = "table_head";
	//存放REQUEST中TABLEDATA的KEY
	public static final String REQUEST_TABLE_DATA = "table_data";
	//存放REQUEST中PAGEINSTANCE的KEY
	public static final String PAGE_INSTANCE = "pageInstance";
	//存放REQUEST中OTHERTABLEHEAD的KEY
	public static final String REQUEST_OTHER_TABLE_HEAD = "other_table_head";
	//存放REQUEST中OTHERTABLEDATA的KEY
	public static final String REQUEST_OTHER_TABLE_DATA = "other_table_data";
	//存放REQUEST中OTHERPAGEINSTANCE的KEY
	public static final String OTHER_PAGE_INSTANCE = "otherPageInstance";
	//APP用户的标识-SESSION
	public static final String APPUSERFLAG = "appUserFlag";
	//APP附件同步标识
	public static final String UPLOADFLAG = "uploadFlag";
	//是否初始化页面
	public static final String ISINITPAGE = "isInitPage";
	//页面开始记录号
	public static final String PAGE_STARTNUM = "startNum";
	//页面结束记录号
	public static final String PAGE_ENDNUM = "endNum";
	//页面翻页是否需要重新COUNT
	public static final String PAGE_COUNTFLAG = "countFlag";
	
	//翻页处理时首页INPUT变量名
	public static final String PAGE_OP_FIRST = "first";
	//翻页处理时上页INPUT变量名
	public static final String PAGE_OP_FORE = "fore";
	//翻页处理时下页INPUT变量名
	public static final String PAGE_OP_NEXT = "next";
	//翻页处理时末页INPUT变量名
	public static final String PAGE_OP_LAST= "last";
	//翻页处理时跳页INPUT变量名
	public static final String PAGE_OP_FORWARD = "forward";
	
	//页面跳转时是否设置跳转的INPUT变量名
	public static final String STACK_PUSH_PARAMETER = "track";
	// 页面跳转时setUrl无效，用跳转页面url
	public static final String STACK_PUSH_OTHER_PARAMETER = "targetPage";
	//清除跳转栈时INPUT变量名
	public static final String STACK_CLEAT_PARAMETER = "clearTrack";
	//页面后退时是否出栈的INPUT变量名
	public static final String STACK_POP_PARAMETER = "outTrack";
	//页面后退时是否出栈的TIMES变量名
	public static final String STACK_POP_TIMES = "popTimes";
	//Track值
	public static final String STACK_PUSH_VALUE = "1";
	
	//JS弹出消息提示命名后缀
	public static final String STR_MSG_PARAMETER_SUFFIX = "MSG";
	//跳转后操作成功
	public static final String MSG_OP_SUCCESS = "MSG_OP_SUCCESS";
	//报表查询条件前缀
	public static final String REPORT_PAGE_TAGNAME_PREFIX = "query.condition";
	//登录名的cookie key
	public static final String COOKIE_KEY_OF_LOGINNAME = "loginNameText";
	//密码的cookie key
	public static final String COOKIE_KEY_OF_PASSWORD = "passwordText";
	//ISO-8859-1
	public static final String ENG_CODE_PAGE = "ISO-8859-1";
	//GBK
	public static final String CN_CODE_PAGE = "GBK";
	//UTF-8
	public static final String UTF_CODE_PAGE = "UTF-8";
	//时间格式:yyyy-MM-dd
	public static final String TIME_FORMAT_TEN = "yyyy-MM-dd";
	//时间格式:yyyy-MM
	public static final String TIME_FORMAT_SEVEN = "yyyy-MM";
	//时间格式:yyyyMMdd
	public static final String TIME_FORMAT_EIGHT = "yyyyMMdd";
	//时间格式:HH:mm:ss
	public static final String TIME_FORMAT_SIX = "HH:mm:ss";
	//时间格式:yyyy-MM-dd HH:mm:ss
	public static final String TIME_FORMAT_THIRTEEN = "yyyy-MM-dd HH:mm:ss";
	//表格显示的列数
	public static final int TD_MAX_LENGTH = 20;
	//默认COUNTRY_ID
	public static final String DEFAULT_COUNTRY_ID = "1";
	
	//文件上传内存临界值
	public static final int FILEUPLOAD_SIZETHRESHOLD = 100 << 10;
	//DisplayDateFlag默认值
	public static final boolean IS_DEFAULT_DISPLAY_DATE = Boolean.TRUE;
	
	//表格左边界的CheckBox列(None)
	public static final String TABLE_INDEX_CHECKBOX = "-1";
	//表格右边界的操作列(None)
	public static final String TABLE_INDEX_OP = "-2";
	
	//表格CheckBox的值
	public static final String TABLE_CHECKBOX_VALUE = "cBoxColumn";
	//表格超链接的值
	public static final String TABLE_LINK_VALUE = "linkColumn";
	//操作列的值
	public static final String TABLE_OP_VALUE = "opColumn";
	//表格COLUMNNAME
	public static final String TABLE_COLUMNNAME = "columnName";
	//行首合并列名称
	public static final String TABLE_BLOCKNAME = "blockName";
	//超链接地址
	public static final String TABLE_COLUMNURL = "columnURL";	
	//表格ID列(用于传参)
	public static final String SPECIAL_TABLE_ID = "ID";
	//选择列名称
	public static final String CHECKBOX_COLUMN_NAME = "选择";
	//操作
	public static final String OP_COLUMN_NAME = "操作";
	//修改
	public static final String OP_COLUMN_UPDATE = "修改";
	//删除
	public static final String OP_COLUMN_DEL = "删除";
	//提交
	public static final String OP_COLUMN_SUBMIT = "提交";
	//回复
	public static final String OP_COLUMN_REPLY = "回复";
	//取消
	public static final String OP_COLUMN_CANCEL = "取消";
	//添加备注
	public static final String OP_COLUMN_BACKUP = "添加备注";
	//查看
	public static final String OP_COLUMN_READ = "查看";
	//锁定
	public static final String OP_COLUMN_LOCK = "锁定";
	//下载
	public static final String OP_COLUMN_DOWNLOAD = "下载";
	//调查
	public static final String OP_COLUMN_SURVEY = "调查";
	//查看渠道
	public static final String OP_COLUMN_CHANNELREAD = "查看渠道";
	
	//跳转URL的JS前缀
	public static final String LINK_JS_PREFIX = "javascript:";
	//跳转URL的传参标识
	public static final String LINK_PARAM_SIGN = "<FID>";
	//跳转URL的传参名称
	public static final String LINK_PARAM_NAME = "fid";
	//ajax交互参数名称
	public static final String AJAX_PARAM_NAME = "method";
	//子ajax交互参数名称
	public static final String AJAX_CHIND_NAME = "child";
	//存放ajax类型参数名称
	public static final String AJAX_TYPE_NAME = "type";
	//存放ajax说明参数名称
	public static final String AJAX_REMARK = "remark";	
	//存放ajax长度参数名称
	public static final String AJAX_SIZE_NAME = "size";
	//父组件的类型值（基于tag中的type="xxx"）
	public static final String AJAX_FLAG_NAME = "flag";
	//存放ajax样式名称
	public static final String AJAX_CSSCLASS_NAME = "cssClass";	
	//ajax关联标签
	public static final String AJAX_RELATETAG = "relateTag";
	//ajax onchange
	public static final String AJAX_ON_CHANGE = "onchange";
	//ajax默认ID参数
	public static final String AJAX_DEFAULTIDS = "defaultIds";
	//标签对象属性前缀
	public static final String Label_ATTRIBUT_NAME = "common";
	//标签对象属性前缀,Name
	public static final String Label_DES_NAME = "Name";
	//密码DES解码密码
	public static final String DES_PASSWORD ="CHANGEME";
	//存放Msg的参数KEY
	public static final String MESSAGE_PARAMETER_KEY = "opMsgKey";
	//多选输入框表格内输入框的展示文本大小
	public static final String MULTISELECT_TEXTFIELD_SIZE = "20";
	//多选输入框TEXT的显示类型
	public static final String MULTISELECT_DISPLAY_TYPE_TEXT = "text";
	//多选输入框TEXT_AREA的显示类型
	public static final String MULTISELECT_DISPLAY_TYPE_TEXTAREA = "textarea";
	//多选输入框SPAN的显示类型
	public static final String MULTISELECT_DISPLAY_TYPE_SPAN = "span";
	//已配置的退出TAG TYPE值
	public static final String AUTHOBJECT_QUIT = "quit";
	//授权对象展示的长度
	public static final String AUTHOBJECT_SIZE = "40";
	//授权对象展示的最大长度
	public static final String AUTHOBJECT_MAXLENGTH = "400";
	//授权对象层宽
	public static final String AUTHOBJECT_LAYER_WIDTH = "780";
	//授权对象层高
	public static final String AUTHOBJECT_LAYER_HEIGHT = "500";
	//授权对象层上
	public static final String AUTHOBJECT_LAYER_TOP = "100";
	//授权对象层左
	public static final String AUTHOBJECT_LAYER_LEFT = "120";
	//IDS的后缀
	public static final String AUTHOBJECT_ATTRIBUTE_POSTFIX_IDS = "AuthIds";
	//NAMES的后缀
	public static final String AUTHOBJECT_ATTRIBUTE_POSTFIX_NAMES = "AuthDisplayNames";
	//INFOS的后缀
	public static final String AUTHOBJECT_ATTRIBUTE_POSTFIX_INFOS = "AuthDisplayInfos";
	//高级查询控件最大条件数
	public static final String ADVANCEDQUERY_MAX_CONDITIONS = "5";
	//高级查询控件VALUE选择大小
	public static final String ADVANCEDQUERY_VALUE_SELECT_SIZE = "3";
	//附件列宽
	public static final int FILEUPLOAD_TABLE_NAME_COLUMN_WIDTH = 500;
	//附件按钮列宽
	public static final int FILEUPLOAD_TABLE_OP_COLUMN_WIDTH = 145;
	
	//多选树应成格式(父节点)
	public static final String TREE_FATHER_NODE_FORMAT = "<item id='%s' text='%s' child='%s_c' im0='%s' im1='%s' im2='%s'>";
	//多选树应成格式(子节点)
	public static final String TREE_LEAF_NODE_FORMAT = "<item id='%s' text='%s' im0='%s' im1='%s' im2='%s'/>";
	//多选树应成格式
	public static final String TREE_NODE_FORMAT = "<item id='%s' text='%s' im0='%s' im1='%s' im2='%s' child='%s'";
	//多选树的子节点图标
	public static final String TREE_NODE_IMG_0 = "im0.gif";
	//多选树的父节点图标
	public static final String TREE_NODE_IMG_1 = "im1.gif";
	//多选树的根节点图标
	public static final String TREE_NODE_IMG_2 = "im2.gif";
	//多选树的等待消息
	public static final String TREE_NODE_WAIT_MSG = "系统正在加载数据,请稍候....";
	
	//多选页面选择框最大列数
	public static final int MULTISELECT_LAYER_MAXCOLUMN = 3;
	//多选页面选择框的宽度
	public static final int MULTISELECT_LAYER_WIDTH = 460;
	//多选页面选择框的头部高度
	public static final int MULTISELECT_LAYER_HEADHEIGHT = 30;
	//多选页面选择框的按钮区高度
	public static final int MULTISELECT_LAYER_BUTTONHEIGHT = 20;
	//多选页面选择框的每一行的高度
	public static final int MULTISELECT_LAYER_COMMONTRHEIGHT = 20;
	//多选页面选择框的左边间距
	public static final int MULTISELECT_LAYER_PADDINGLEFT = 10;
	
	//空字符串
	public static final String STR_EMPTY = "";
	//NULL字符串
	public static final String STR_NULL = "null";
	//省略号
	public static final String SUSPENSION_POINTS = "...";
	//逗号
	public static final String COMMA = ",";
	//冒号
	public static final String COLON = ":";
	//百分号
	public static final String PERCENTSIGN = "%";
	//横线
	public static final String RAIL = "-";
	//问号
	public static final String INTERROGATION = "?";
	//空格
	public static final String SPACE = " ";
	//井号
	public static final String WELL = "#";
	//等号
	public static final String EQUAL = "=";
	//连接符
	public static final String AND = "&";
	//美元符号
	public static final String DOLLAR = "$";
	//星形
	public static final String CLUB = "*";
	//下划线
	public static final String UNDERLINE ="_";
	//点
	public static final String SPOT = ".";
	//斜线
	public static final String SLASH = "/";
	//get传值方式
	public static final String LINE = "&";
	//默认值--
	public static final String DEFAULVALUE = "--";	
	//默认值-
	public static final String DEFAULVALUE_ONE = "-";
	//默认无值
	public static final String DEFAUL_NO_VALUE = "无";
	//默认空格
	public static final String BLANK = "&nbsp;";
	//正常
	public static final String NORMAL = "正常";	
	//是
	public static final String YES = "是";	
	
	//按钮处理结果 -查询
	public static final String RESULT_QUERY = "query";
	//保存处理结果 -保存
	public static final String RESULT_SAVE = "save";
	//保存并新增处理结果 -保存并新增
	public static final String RESULT_SAVEANDADD = "saveAndAdd";
	//新增处理结果 -新增
	public static final String RESULT_ADD = "add";
	//编辑处理结果 -编辑
	public static final String RESULT_UPDATE = "update";
	//删除处理结果 -删除
	public static final String RESULT_DEL = "del";
	//查看处理结果 -查看
	public static final String RESULT_READ = "read";
	//启动处理结果 -启动
	public static final String RESULT_START = "start";
	//禁用处理结果 -禁用
	public static final String RESULT_STOP = "stop";
	//还原处理结果 -还原
	public static final String RESULT_REVERT = "revert";
	//清除密码处理结果 -清除密码
	public static final String RESULT_CLEARPWD = "clearPWD";
	//重置密码处理结果 -重置密码
	public static final String RESULT_RESETPWD = "resetPWD";
	//增加下级账号处理结果 -增加下级账号
	public static final String RESULT_APPENDUSER = "appendUser";
	//导出处理结果 -导出
	public static final String RESULT_EXPORT = "export";
	//归组处理结果 -归组
	public static final String RESULT_GROUP = "group";
	//选择处理结果 -选择
	public static final String RESULT_SELECT = "select";
	//编辑行为处理结果 -编辑行为
	public static final String RESULT_EDITACT = "editAct";
	//增加处理结果 -增加
	public static final String RESULT_ACTIVITYADD = "activityAdd";
	//下载处理结果 -下载
	public static final String RESULT_DOWNLOAD = "download";
	//导入处理结果 -导入
	public static final String RESULT_IMPORT = "import";
	//下发处理结果 -下发
	public static final String RESULT_DISPATCH = "dispatch";
	//领取处理结果 -领取
	public static final String RESULT_GETTING = "getting";
	//投票处理结果 -投票
	public static final String RESULT_BALLOT = "ballot";
	//复制处理结果 -复制
	public static final String RESULT_COPY = "copy";
	//导出手机处理结果 -导出手机
	public static final String RESULT_EXPORTMOBILE = "exportMobile";
	//导出小组处理结果-导出小组
	public static final String RESULT_EXPORTGROUP = "exportGroup";
	
	//加密解密密钥
	public static final String KEYSTRING ="REPLACE_ME_16KEY";
}
