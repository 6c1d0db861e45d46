package com.landicorp.android.basetran;

/**
 * Each name carries the decimal value, whatever radix the initializer uses: CODE_16 = 0x10 = 16,
 * CODE_120 = 0x78 = 120, CODE_218 = 0xDA = 218. In the doc comments, numbers are decimal up to 119
 * and hex from 0x78 on.
 */
public class TransCodes {

	/**
	 * 辅助功能: 0
	 */
	public static final int CODE_0 = 0x00;

	/**
	 * 登陆交易: 1
	 */
	public static final int CODE_1 = 0x01;
	/**
	 * 签到交易: 2
	 */
	public static final int CODE_2 = 0x02;
	/**
	 * 签退交易: 3
	 */
	public static final int CODE_3 = 0x03;
	/**
	 * 下载终端信息: 4
	 */
	public static final int CODE_4 = 0x04;
	/**
	 * 查询系统时间: 5
	 */
	public static final int CODE_5 = 0x05;
	/**
	 * 终端自检: 6
	 */
	public static final int CODE_6 = 0x06;
	/**
	 * 注册终端: 7
	 */
	public static final int CODE_7 = 0x07;
	/**
	 * 重置PIN: 8
	 */
	public static final int CODE_8 = 0x08;
	/**
	 * 获取密钥: 9
	 */
	public static final int CODE_9 = 0x09;
	/**
	 * 修改密码 0x10
	 */
	public static final int CODE_16 = 0x10;

	/**
	 * 参数下载 17
	 */
	public static final int CODE_17 = 17;

	/**
	 * 下载交易信息 18
	 */
	public static final int CODE_18 = 18;
	/**
	 * 下载密钥 19
	 */
	public static final int CODE_19 = 19;
	/**
	 * 初始化 20
	 */
	public static final int CODE_20 = 20;
	/**
	 * 进货 21
	 */
	public static final int CODE_21 = 21;

	/**
	 * 减货 22
	 */
	public static final int CODE_22 = 22;
	/**
	 * 大包装进货 23
	 */
	public static final int CODE_23 = 23;
	/**
	 * 大包装拆货 24
	 */
	public static final int CODE_24 = 24;
	/**
	 * 铺货 25
	 */
	public static final int CODE_25 = 25;
	
	/**
	 * 测试 32
	 */
	public static final int CODE_32 = 32;

	/**
	 * 查询卡余额 33
	 */
	public static final int CODE_33 = 33;
	/**
	 * 修改密码 34
	 */
	public static final int CODE_34 = 34;
	/**
	 * 开通金融账号 35
	 */
	public static final int CODE_35 = 35;
	/**
	 * 获取电子钱包信息 36
	 */
	public static final int CODE_36 = 36;
	/**
	 * 充值 37
	 */
	public static final int CODE_37 = 37;
	/**
	 * 消费 38
	 */
	public static final int CODE_38 = 38;
	/**
	 * 解锁 39
	 */
	public static final int CODE_39 = 39;
	/**
	 * 获取离线的消费明细 40
	 */
	public static final int CODE_40 = 40;
	
	/**
	 * 脱机上传交易 41
	 */
	public static final int CODE_41 = 41;
	
	/**
	 * 联机查询交易流水 48
	 */
	public static final int CODE_48 = 0x30;
	
	/**
	 * 脱机查询交易流水 49
	 */
	public static final int CODE_49 = 0x31;
	/**
	 * 查找消费历史记录 50
	 */
	public static final int CODE_50 = 50;

	/**
	 * 修改通道价格51
	 */
	public static final int CODE_51 = 51;
	/**
	 * 查询商品结构52
	 */
	public static final int CODE_52 = 52;
	/**
	 * 查询管理员权限53
	 */
	public static final int CODE_53 = 53;
	/**
	 * 获取所有商品模板的操作名称及名称编号54
	 */
	public static final int CODE_54 = 54;
	/**
	 * 管理盘存55
	 */
	public static final int CODE_55 = 55;
	/**
	 * 管理售卖56
	 */
	public static final int CODE_56 = 56;
	/**
	 * 管理推货57
	 */
	public static final int CODE_57 = 57;

	/**
	 * 联机查询价格变更历史记录64
	 */
	public static final int CODE_64 = 64;
	/**
	 * 脱机查询价格变更历史记录65
	 */
	public static final int CODE_65 = 65;
	/**
	 * 联机查询进货记录66
	 */
	public static final int CODE_66 = 66;
	/**
	 * 脱机查询进货记录67
	 */
	public static final int CODE_67 = 67;

	/**
	 * 联机查询故障历史记录68
	 */
	public static final int CODE_68 = 68;
	/**
	 * 脱机查询故障历史记录69
	 */
	public static final int CODE_69 = 69;
	/**
	 * 联机查询调货历史记录70
	 */
	public static final int CODE_70 = 70;
	/**
	 * 脱机查询调货历史记录71
	 */
	public static final int CODE_71 = 71;
	/**
	 * 联机查询开机历史记录72
	 */
	public static final int CODE_72 = 72;
	/**
	 * 脱机查询开机历史记录73
	 */
	public static final int CODE_73 = 73;
	/**
	 * 联机查询销售汇总快查80
	 */
	public static final int CODE_80 = 80;
	/**
	 * 脱机查询销售汇总快查81
	 */
	public static final int CODE_81 = 81;

	/**
	 * 联机查询销售汇总82
	 */
	public static final int CODE_82 = 82;
	/**
	 * 脱机查询销售汇总83
	 */
	public static final int CODE_83 = 83;
	/**
	 * 联机查询销售明细84
	 */
	public static final int CODE_84 = 84;
	/**
	 * 脱机查询销售明细85
	 */
	public static final int CODE_85 = 85;
	/**
	 * 上传交易流水86
	 */
	public static final int CODE_86 = 86;
	/**
	 * 管理上货87
	 */
	public static final int CODE_87 = 87;
	
	/**
	 * 联机查询补货历史88
	 */
	public static final int CODE_88 = 88;
	
	/**
	 * 脱机查询补货历史89
	 */
	public static final int CODE_89 = 89;
	
	
	/**
	 * 联机查询商品信息96
	 */
	public static final int CODE_96 = 96;

	/**
	 * 脱机查询商品信息97
	 */
	public static final int CODE_97 = 97;
	/**
	 * 联机查询用户信息98
	 */
	public static final int CODE_98 = 98;
	/**
	 * 脱机查询用户信息99
	 */
	public static final int CODE_99 = 99;
	/**
	 * 联机查询消费汇总快查100
	 */
	public static final int CODE_100 = 100;
	/**
	 * 脱机查询消费汇总快查101
	 */
	public static final int CODE_101 = 101;
	/**
	 * 联机查询消费汇总102
	 */
	public static final int CODE_102 = 102;
	/**
	 * 脱机查询消费汇总103
	 */
	public static final int CODE_103 = 103;
	/**
	 * 联机查询消费流水104
	 */
	public static final int CODE_104 = 104;
	/**
	 * 脱机查询消费流水105
	 */
	public static final int CODE_105 = 105;

	/**
	 * 联机查询余额变更流水112
	 */
	public static final int CODE_112 = 112;
	/**
	 * 脱机查询余额变更流水113
	 */
	public static final int CODE_113 = 113;
	/**
	 * 联机查询余额变更快查114
	 */
	public static final int CODE_114 = 114;
	/**
	 * 脱机查询余额变更快查115
	 */
	public static final int CODE_115 = 115;
	/**
	 * 联机查询已下载商品116
	 */
	public static final int CODE_116 = 116;
	/**
	 * 脱机查询已下载商品117
	 */
	public static final int CODE_117 = 117;

	/**
	 * 联机查询当前营业状态查询118
	 */
	public static final int CODE_118 = 118;
	/**
	 * 脱机查询当前营业状态119
	 */
	public static final int CODE_119 = 119;

	/**
	 * 主动上传交易流水命令 0x78
	 */
	public static final int CODE_120 = 0x78;

	/**
	 * 消费明细命令字 0x79
	 */
	public static final int CODE_121 = 0x79;

	/**
	 * 上货补货接口 0x80
	 */
	public static final int CODE_128 = 0x80;
	/**
	 * 查询商品接口 0x81
	 */
	public static final int CODE_129 = 0x81;
	/**
	 * 配货查询接口 0x82
	 */
	public static final int CODE_130 = 0x82;
	/**
	 * 当前配货接口 0x83
	 */
	public static final int CODE_131 = 0x83;
	/**
	 * 取货接口 0x84
	 */
	public static final int CODE_132 = 0x84;
	/**
	 * 对货盘存接口 0x85
	 */
	public static final int CODE_133 = 0x85;
	/**
	 * 调货明细查询接口 0x86
	 */
	public static final int CODE_134 = 0x86;
	/**
	 * 制售查询接口 0x87
	 */
	public static final int CODE_135 = 0x87;
	/**
	 * B1切换成平台 0x88
	 */
	public static final int CODE_136 = 0x88;
	/**
	 * 平台切换成B1 0x89
	 */
	public static final int CODE_137 = 0x89;

	/**
	 * 我的商户查询 0x90
	 */
	public static final int CODE_144 = 0x90;

	/**
	 * 对货查询 0x91
	 */
	public static final int CODE_145 = 0x91;
	/**
	 * 商品查询 0x92
	 */
	public static final int CODE_146 = 0x92;
	/**
	 * 当前配货查询 0x93
	 */
	public static final int CODE_147 = 0x93;
	/**
	 * 取货状态查询 0x94
	 */
	public static final int CODE_148 = 0x94;
	/**
	 * 调拨明细查询 0x95
	 */
	public static final int CODE_149 = 0x95;
	/**
	 * 盘存查询 0x96
	 */
	public static final int CODE_150 = 0x96;
	/**
	 * 取货确认 0x97
	 */
	public static final int CODE_151 = 0x97;
	/**
	 * 制售提货查询 0x98
	 */
	public static final int CODE_152 = 0x98;
	/**
	 * 制售提货取货 0x99
	 */
	public static final int CODE_153 = 0x99;

	/**
	 * 联机查询轨迹流水 0xA0
	 */
	public static final int CODE_160 = 0xA0;

	/**
	 * 联机查询充值流水 0xD0
	 */
	public static final int CODE_208 = 0xD0;
	/**
	 * 脱机查询充值流水 0xD1
	 */
	public static final int CODE_209 = 0xD1;
	/**
	 * 充值提交接口 0xD2
	 */
	public static final int CODE_210 = 0xD2;

	/**
	 * 对离线流水进行确认 D3
	 */
	public static final int CODE_211 = 0xD3;
	/**
	 * 联机查询库存 D4
	 */
	public static final int CODE_212 = 0xD4;
	/**
	 * 脱机查询库存 D5
	 */
	public static final int CODE_213 = 0xD5;
	/**
	 * 联机取货 D6
	 */
	public static final int CODE_214 = 0xD6;
	/**
	 * 脱机取货 D7
	 */
	public static final int CODE_215 = 0xD7;
	 /**
     * 上传盘存信息
     */
    public static final int CODE_216 = 0xD8;
    /**
     * 管理员信息查询接口
     */
    public static final int CODE_217 = 0xD9;
    
    /**
     * 账目查询和实名验证接口
     */
    public static final int CODE_218 = 0xDA;
}
