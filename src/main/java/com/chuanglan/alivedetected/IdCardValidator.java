/*
 * Checks whether a string is a well-formed 15- or 18-character Chinese resident ID number. Both
 * layouts are matched by regex, and an 18-character match must also carry the correct weighted
 * mod-11 check character.
 */
package com.chuanglan.alivedetected;

public class IdCardValidator{
  /**
   * 15位和18位身份证号的基本校验
   */
  public static boolean isValidIdCard(String idCard) {
    // A null or empty string is rejected before the regex runs.
    if(idCard==null || "".equals(idCard)) {
      return false;
    }
    // 定义匹配的正则表达式（身份证号格式：地址码、出生年月日、顺序码、校验码 ——> XXXXXX YYYYMMDD XXX Y）
    String reg15 = "(^[1-9]\\d{5}\\d{2}((0[1-9])|(10|11|12))(([0-2][1-9])|10|20|30|31)\\d{3}$)";
    String reg18 = "(^[1-9]\\d{5}(18|19|20)\\d{2}((0[1-9])|(10|11|12))(([0-2][1-9])|10|20|30|31)\\d{3}[0-9Xx]$)";

    // 判断15位或18位身份证号是否合法
    boolean matches = idCard.matches(reg18+"|"+reg15);
    // A failed match, or a 15-character match (which has no check character), returns the regex
    // result as is.
    if (!matches || idCard.length() != 18){
      return matches;
    }else {
      // 匹配18位合法的情况下，再校验最后一位号码和前17位数字是否对应
      try {
        char[] charArray = idCard.toCharArray(); // 将身份证号字符串转成char数组
        int[] weights = {7,9,10,5,8,4,2,1,6,3,7,9,10,5,8,4,2}; // 表示权重
        // Indexed by sum % 11: remainder 0 expects '1' and remainder 2 expects 'X'. Both sides are
        // upper-cased, so a lowercase 'x' also passes.
        String[] checkCodes = {"1","0","X","9","8","7","6","5","4","3","2"}; // 表示校验码
        int sum = 0;
        // 计算前17位数字各个数字乘以权重之和
        for (int i = 0;i < weights.length; i++){
          sum += (Integer.parseInt(String.valueOf(charArray[i])) * weights[i]);
        }
        // 获取余数
        int remainder = sum % 11;
        // 获取最后一个的校验码
        char validateCode = charArray[17];
        // 把根据算法算出的最后一位字符串和用户提供的最后一位号码比较
        return checkCodes[remainder].toUpperCase().equals(String.valueOf(validateCode).toUpperCase());
      }catch (Exception e){
        e.printStackTrace();
        return false;
      }
    }
  }
}
