/*
 * Encodes bytes to standard-alphabet Base64 with '=' padding and decodes it back. encode inserts a
 * space after every 15 four-character groups. decodeTo skips any character at or below ' ' between
 * groups, so that output decodes again. decode collects decodeTo's bytes in memory, and
 * decodeSextet maps each character to its 6-bit value.
 */
package com.chuanglan.alivedetected;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Base64 编码/解码工具类
 * 该类的作用：主要用于对字符串进行Base64编码和解码，Base64是一种常用的字符串编码方式，常用于将二进制数据转换为可读的字符串进行传输和存储
 */
public class Base64Codec {

  // 定义Base64编码需要用到的字符表（包含大写字母、小写字母、数字和+/等字符）
  private final static char[] ALPHABET = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/".toCharArray();

  /**
   * 对字节数组进行Base64编码
   *
   * @param data The data that should be encoded.
   * @return A string containing the requested data in Base64 format.
   */
  public static String encode(byte[] data) {
    int len = data.length;
    StringBuilder buf = new StringBuilder(data.length * 3 / 2); // 创建一个StringBuilder对象用于存储编码后的结果，初始容量为数据长度的1.5倍
    // With len 0, 1 or 2, end is negative, so the loop never runs and only the tail handling below
    // applies; empty input yields an empty string.
    int end = len - 3; // 最后一组完整3字节的起始位置

    int i = 0;
    int n = 0; // 表示计数器

    while (i <= end) { // 当前处理的字节位置仍在可处理范围内时进入循环
      // 提取三个字节并合并成一个24位整数，再按每6位查表得到4个字符
      int d = ((data[i] & 0xff) << 16) |  // 第1个字节放到高8位
              ((data[i + 1] & 0xff) << 8) |   // 第2个字节放到中间8位
              (data[i + 2] & 0xff);           // 第3个字节放到低8位

      buf.append(ALPHABET[(d >> 18) & 63]);           // d >> 18 表示右移获取前6位，& 63表示用只有低6位为1的掩码与之进行与操作
      buf.append(ALPHABET[(d >> 12) & 63]);
      buf.append(ALPHABET[(d >> 6) & 63]);
      buf.append(ALPHABET[d & 63]);

      i += 3;
      n++;

      // n counts groups: after the 15th group (60 characters) a space is added and the count
      // restarts.
      if (n > 14) {
        n = 0;
        buf.append(" "); // 每输出15组字符后，添加一个空格用于分隔
      }
    }

    // Two leftover bytes give three characters plus one '='. For example, "Ma" (0x4D 0x61) forms
    // 0x4D6100, which splits into 19, 22 and 4, giving "TWE=".
    if (i == len - 2) {
      int d = ((data[i] & 0xff) << 16) |
              ((data[i + 1] & 0xff) << 8);

      buf.append(ALPHABET[(d >> 18) & 63]);
      buf.append(ALPHABET[(d >> 12) & 63]);
      buf.append(ALPHABET[(d >> 6) & 63]);
      buf.append("=");
    } else if (i == len - 1) {
      // One leftover byte gives two characters plus "==", so "M" becomes "TQ==".
      int d = (data[i] & 0xff) << 16;

      buf.append(ALPHABET[(d >> 18) & 63]);
      buf.append(ALPHABET[(d >> 12) & 63]);
      buf.append("==");
    }

    return buf.toString();
  }

  /**
   * 将Base64编码的字符串解码为字节数组
   *
   * @param encoded A string containing a Base64 encoding.
   * @return The decoded data.
   */
  public static byte[] decode(String encoded) {
    // 创建一个 ByteArrayOutputStream 用于存储解码后的字节数据
    ByteArrayOutputStream baos = null;
    try {
      baos = new ByteArrayOutputStream();
      decodeTo(encoded, baos);
      // 将解码后的字节数据转换为字节数组并返回
      return baos.toByteArray();
    } catch (IOException ioe) {
      // An invalid character raises a RuntimeException from decodeSextet, which is not caught here
      // and reaches the caller.
      throw new RuntimeException();
    } finally {
      try {
        if (baos != null) {
          baos.close();
        }
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  }

  /**
   * Decodes the given string of Base64-encoded data, writing the decoded data
   * directly to the specified OutputStream.
   * 将编码字符串解码为字节并将其写入流中
   * @param encoded A string containing a Base64 encoding.
   * @param os An OutputStream to which the decoded data should be written.
   */
  private static void decodeTo(String encoded, OutputStream os) throws IOException {
    // The non-whitespace length must be a multiple of 4; otherwise charAt runs past the end and
    // throws StringIndexOutOfBoundsException.
    int len = encoded.length();
    int c = 0;

    // Whitespace is skipped only between four-character groups; a space inside a group reaches
    // decodeSextet and throws.
    while (true) {
      // 跳过空白及控制字符
      while (c < len && encoded.charAt(c) <= ' ') {
        c++;
      }
      // 解码完成
      if (c == len) {
        break;
      }

      // 将4个Base64编码字符转换为对应的整数值，并使用位移操作将它们组合成一个完整的24位二进制数据。
      int tri = (decodeSextet(encoded.charAt(c++)) << 18) // 将第一个Base64字符解码为6位二进制数，并向左平移18位
              + (decodeSextet(encoded.charAt(c++)) << 12) // 将第二个Base64字符解码为6位二进制数，并向左平移12位
              + (decodeSextet(encoded.charAt(c++)) << 6)  // 将第三个Base64字符解码为6位二进制数，并向左平移6位
              + decodeSextet(encoded.charAt(c++));        // 将第四个Base64字符解码为6位二进制数

      // 写入最高的8位字节
      os.write((tri >> 16) & 255);
      // '=' in the third position means only one byte was encoded, and '=' in the fourth means
      // two. Decoding stops there, and anything after the padding is not read.
      if (encoded.charAt(c - 2) == '=') {
        break;
      }

      // 写入中间的8位字节
      os.write((tri >> 8) & 255);
      if (encoded.charAt(c - 1) == '=') {
        break;
      }

      // 写入最低的8位字节
      os.write(tri & 255);
    }
  }

  /**
   * 用于将Base64字符转换为对应的数字
   *
   * @param c BASE64编码可用的字符范围大写字母A~Z、小写字母a~z、数字0~9、+、/
   */
  private static int decodeSextet(char c) {
    // A–Z map to 0–25, a–z to 26–51 and digits to 52–61. '=' yields 0, so padding adds no bits.
    if (c >= 'A' && c <= 'Z') {
      return c - 'A';
    } else if (c >= 'a' && c <= 'z') {
      return c - 'a' + 26;
    } else if (c >= '0' && c <= '9') {
      return c - '0' + 52;
    } else {
      switch (c) {
        // 遇到+字符返回62
        case '+':
          return 62;
        // 遇到/字符返回63
        case '/':
          return 63;
        // 遇到=字符返回0
        case '=':
          return 0;
        default:
          // 遇到其它无效字符抛出异常
          throw new RuntimeException("unexpected code: " + c);
      }
    }
  }
}
