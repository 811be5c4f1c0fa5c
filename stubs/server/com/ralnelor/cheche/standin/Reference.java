/*
 * Part of the stand-in for the app's server (see StandInServer): the reference data the real
 * server keeps in its database, here as small tables. Cities and the province/city/county tree,
 * insurers with the areas they sell in, the one marketing offer, home resources, cancel reasons,
 * payment channels, redeem codes and the colours of the placeholder images.
 */
package com.ralnelor.cheche.standin;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class Reference {

    private Reference() {
    }

    /** 开通城市：id、名称、车牌简称、车牌前缀、拼音、简拼、热门、地区系数、需补充的车辆信息。 */
    static final class City {
        final int id;
        final String name;
        final String shortCode;
        final String platePrefix;
        final String pinyin;
        final String simplePinyin;
        final boolean popular;
        final double factor;
        final List<String> supplementInfo;

        City(int id, String name, String shortCode, String platePrefix, String pinyin, String simplePinyin,
             boolean popular, double factor, String... supplementInfo) {
            this.id = id;
            this.name = name;
            this.shortCode = shortCode;
            this.platePrefix = platePrefix;
            this.pinyin = pinyin;
            this.simplePinyin = simplePinyin;
            this.popular = popular;
            this.factor = factor;
            this.supplementInfo = Arrays.asList(supplementInfo);
        }
    }

    static final List<City> CITIES = Arrays.asList(
            new City(110000, "北京市", "京", "京", "beijing", "bj", true, 1.00,
                    "auto.enrollDate", "auto.autoType.code"),
            new City(310000, "上海市", "沪", "沪", "shanghai", "sh", true, 1.05,
                    "auto.enrollDate", "auto.autoType.supplementInfo.transferDate"),
            new City(440100, "广州市", "粤", "粤A", "guangzhou", "gz", true, 0.98, "auto.enrollDate"),
            new City(440300, "深圳市", "粤", "粤B", "shenzhen", "sz", true, 1.02, "auto.enrollDate"),
            new City(500000, "重庆市", "渝", "渝", "chongqing", "cq", true, 0.95),
            new City(120000, "天津市", "津", "津", "tianjin", "tj", false, 0.97),
            new City(320100, "南京市", "苏", "苏A", "nanjing", "nj", false, 0.96),
            new City(330100, "杭州市", "浙", "浙A", "hangzhou", "hz", false, 0.99),
            new City(510100, "成都市", "川", "川A", "chengdu", "cd", false, 0.94));

    static City city(int id) {
        for (City c : CITIES) {
            if (c.id == id) {
                return c;
            }
        }
        return null;
    }

    /** 按车牌前缀找城市，最长前缀优先，如“粤B12345”为深圳。 */
    static City cityOfPlate(String plate) {
        City found = null;
        if (plate != null) {
            for (City c : CITIES) {
                if (plate.startsWith(c.platePrefix) && (found == null || c.platePrefix.length() > found.platePrefix.length())) {
                    found = c;
                }
            }
        }
        return found;
    }

    /** 省/市/区县树（国标编码：市在省号+1..+9999 之间，区县在市号+1..+99 之间）。 */
    static final String[][] AREA_TREE = {
            // 省 id, 名称, 然后每个市: "市id:市名|区id:区名|区id:区名"
            {"110000", "北京市", "110100:市辖区|110101:东城区|110102:西城区|110105:朝阳区|110108:海淀区"},
            {"120000", "天津市", "120100:市辖区|120101:和平区|120103:河西区"},
            {"310000", "上海市", "310100:市辖区|310101:黄浦区|310104:徐汇区|310115:浦东新区"},
            {"320000", "江苏省", "320100:南京市|320102:玄武区|320106:鼓楼区"},
            {"330000", "浙江省", "330100:杭州市|330102:上城区|330106:西湖区"},
            {"440000", "广东省", "440100:广州市|440103:荔湾区|440104:越秀区|440106:天河区",
                    "440300:深圳市|440303:罗湖区|440304:福田区|440305:南山区"},
            {"500000", "重庆市", "500100:市辖区|500103:渝中区|500105:江北区"},
            {"510000", "四川省", "510100:成都市|510104:锦江区|510107:武侯区"}};

    /** 保险公司：商业险折扣系数、可销售地区（空为全部）、是否支持续保、报价前要求的车辆信息。 */
    static final class Insurer {
        final long id;
        final String name;
        final double factor;
        final List<Integer> areas;
        final boolean renew;
        final List<String> required;
        /** 不承保车龄超过该年数的车（0 为不限）。 */
        final int maxAgeYears;

        Insurer(long id, String name, double factor, Integer[] areas, boolean renew, int maxAgeYears, String... required) {
            this.id = id;
            this.name = name;
            this.factor = factor;
            this.areas = Arrays.asList(areas);
            this.renew = renew;
            this.maxAgeYears = maxAgeYears;
            this.required = Arrays.asList(required);
        }

        boolean sellsIn(int areaId) {
            return areas.isEmpty() || areas.contains(areaId);
        }
    }

    static final List<Insurer> INSURERS = Arrays.asList(
            new Insurer(1, "安盛达保险", 0.92, new Integer[0], true, 0),
            new Insurer(2, "平和保险", 0.95, new Integer[]{110000, 310000, 440100, 440300}, true, 0,
                    "auto.autoType.supplementInfo.compulsoryStartDate", "auto.autoType.supplementInfo.commercialStartDate"),
            new Insurer(3, "太和保险", 1.00, new Integer[0], false, 0, "auto.autoType.seats"),
            new Insurer(4, "华信保险", 0.88, new Integer[]{110000, 500000, 510100}, true, 10));

    static Insurer insurer(long id) {
        for (Insurer i : INSURERS) {
            if (i.id == id) {
                return i;
            }
        }
        return null;
    }

    /** 营销活动（只有一个）：商业险保费立减的比例，可参加的地区。 */
    static final String MARKETING_CODE = "SPRING17";
    static final String MARKETING_NAME = "春季投保商业险立减5%";
    static final int MARKETING_TYPE = 1;
    static final double MARKETING_RATE = 0.05;
    static final List<Integer> MARKETING_AREAS = Arrays.asList(110000, 310000);

    /** 取消订单原因。 */
    static final String[] CANCEL_REASONS = {"不想买了", "价格太高", "信息填写错误", "已在其他渠道投保", "其他原因"};

    /** 支付渠道：1 支付宝，3 银联，4 微信，6 线下支付。 */
    static final int[] PAYMENT_CHANNELS = {1, 3, 4, 6};

    /** 兑换码：优惠券名称、类别（1 现金券，4 礼品）、抵扣金额、面值、使用条件（订单满额）、有效天数。 */
    static final class GiftKind {
        final String name;
        final int category;
        final String categoryName;
        final double amount;
        final double display;
        final double minPremium;
        final int days;

        GiftKind(String name, int category, String categoryName, double amount, double display, double minPremium, int days) {
            this.name = name;
            this.category = category;
            this.categoryName = categoryName;
            this.amount = amount;
            this.display = display;
            this.minPremium = minPremium;
            this.days = days;
        }
    }

    static final Map<String, GiftKind> EXCHANGE_CODES = new LinkedHashMap<String, GiftKind>();

    static {
        EXCHANGE_CODES.put("CHECHE50", new GiftKind("现金券", 1, "现金券", 50, 50, 1000, 90));
        EXCHANGE_CODES.put("OILCARD100", new GiftKind("加油卡", 4, "礼品", 0, 100, 0, 90));
    }

    /** 首页资源：键 -> {图片名, 标题, 内容}。 */
    static final Map<String, String[][]> HOME_RESOURCES = new LinkedHashMap<String, String[][]>();

    static {
        HOME_RESOURCES.put("HOMETOPIMAGE", new String[][]{{"home-top", "车险比价，一次报价多家保险公司", ""}});
        HOME_RESOURCES.put("CO", new String[][]{
                {"co-claims", "理赔协助", "出险后专人协助理赔"},
                {"co-delivery", "保单配送", "纸质保单免费送到家"}});
        HOME_RESOURCES.put("FAQ", new String[][]{
                {"", "交强险和商业险有什么区别？", "交强险是国家强制购买的保险；商业险由车主自愿选择，如车损险、三者险等。"},
                {"", "下单后多久出保单？", "支付成功并审核照片后，保险公司一般在一个工作日内出具保单。"},
                {"", "可以取消订单吗？", "未支付的订单可以在订单详情中取消。"}});
        HOME_RESOURCES.put("PROMOTION", new String[][]{
                {"promotion-1", "张先生", "几分钟就比完了四家的报价，省心。"},
                {"promotion-2", "李女士", "续保时直接用去年的方案，价格一目了然。"}});
    }

    /** 占位图片的颜色（RGB）与尺寸；不同用途用不同颜色区分。 */
    static final Map<String, int[]> IMAGES = new LinkedHashMap<String, int[]>();

    static {
        IMAGES.put("logo-1", new int[]{0x1E88E5, 120, 120});
        IMAGES.put("logo-2", new int[]{0xE53935, 120, 120});
        IMAGES.put("logo-3", new int[]{0x43A047, 120, 120});
        IMAGES.put("logo-4", new int[]{0xFB8C00, 120, 120});
        IMAGES.put("home-top", new int[]{0x48BA63, 640, 240});
        IMAGES.put("co-claims", new int[]{0x00897B, 120, 120});
        IMAGES.put("co-delivery", new int[]{0x5E35B1, 120, 120});
        IMAGES.put("promotion-1", new int[]{0xF4511E, 160, 160});
        IMAGES.put("promotion-2", new int[]{0x3949AB, 160, 160});
        IMAGES.put("banner-base", new int[]{0x9E9E9E, 640, 160});
        IMAGES.put("banner-marketing", new int[]{0xFF9F00, 640, 160});
        IMAGES.put("pop-elements", new int[]{0x607D8B, 480, 640});
        IMAGES.put("sample-idcard-front", new int[]{0x81D4FA, 343, 430});
        IMAGES.put("sample-idcard-back", new int[]{0x4FC3F7, 343, 430});
        IMAGES.put("sample-license-main", new int[]{0xA5D6A7, 343, 430});
        IMAGES.put("sample-license-sub", new int[]{0x81C784, 343, 430});
        IMAGES.put("sample-car-front", new int[]{0xFFCC80, 343, 430});
        IMAGES.put("sample-car-rear", new int[]{0xFFB74D, 343, 430});
    }

    /** 订单需上传的照片组：组名、说明、照片 {id, 名称, 示例图}；验车照片只有投保车损险时需要。 */
    static List<Object[]> imageGroups(boolean damage) {
        List<Object[]> groups = new ArrayList<Object[]>();
        groups.add(new Object[]{"车主身份证", "（请拍摄清晰完整的原件）",
                new Object[][]{{1, "身份证正面", "sample-idcard-front"}, {2, "身份证反面", "sample-idcard-back"}}});
        groups.add(new Object[]{"行驶证", "（正本和副本）",
                new Object[][]{{3, "行驶证正本", "sample-license-main"}, {4, "行驶证副本", "sample-license-sub"}}});
        if (damage) {
            groups.add(new Object[]{"验车照片", "（投保车损险需拍摄车辆外观）",
                    new Object[][]{{5, "车辆左前方", "sample-car-front"}, {6, "车辆右后方", "sample-car-rear"}}});
        }
        return groups;
    }
}
