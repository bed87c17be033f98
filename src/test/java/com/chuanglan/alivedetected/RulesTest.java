/*
 * Tests rules that need no server stub: ID-number validation, range checks in
 * SdkConfiguration.Builder, and how NetClient reports requests it cannot send or cannot read in
 * full. The network cases share one listener that appends to failures, so each post must report
 * before the next starts for indexes 0, 1 and 2 to line up.
 */
package com.chuanglan.alivedetected;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.chuanglan.alivedetected.entity.SdkConfiguration;
import com.chuanglan.sdk.net.NetClient;
import com.chuanglan.sdk.net.NetListener;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    @Test
    public void idNumbersNeedTheirLayoutDateAndCheckCharacter() {
        // Both the upper- and lower-case check character are accepted, as is the 15-digit form.
        assertTrue(IdCardValidator.isValidIdCard("11010519491231002X"));
        assertTrue(IdCardValidator.isValidIdCard("11010519491231002x"));
        assertTrue(IdCardValidator.isValidIdCard("110105491231002"));
        // Rejected: a number differing from the valid one only in its last character, one
        // differing in a date digit, a 16-character string and null.
        assertFalse(IdCardValidator.isValidIdCard("110105194912310021"));
        assertFalse(IdCardValidator.isValidIdCard("11010519491331002X"));
        assertFalse(IdCardValidator.isValidIdCard("1101051949123100"));
        assertFalse(IdCardValidator.isValidIdCard(null));
    }

    @Test
    public void configurationKeepsDefaultsForOutOfRangeValues() {
        SdkConfiguration outOfRange = new SdkConfiguration.Builder()
                .setTimeout(10).setActionSize(5).setActionSecond(6).setSecurityLevel(2).setAuthToken("").build();
        assertEquals(30, outOfRange.getTimeout());
        assertEquals(1, outOfRange.getActionSize());
        assertEquals(3, outOfRange.getActionSecond());
        assertEquals(0, outOfRange.getSecurityLevel());
        SdkConfiguration inRange = new SdkConfiguration.Builder()
                .setTimeout(11).setActionSize(4).setActionSecond(5).setSecurityLevel(1).build();
        assertEquals(11, inRange.getTimeout());
        assertEquals(4, inRange.getActionSize());
        assertEquals(5, inRange.getActionSecond());
        assertEquals(1, inRange.getSecurityLevel());
    }

    @Test
    public void requestsThatCannotBeSentOrReadWholeFailWith1007() throws Exception {
        List<String> failures = new ArrayList<>();
        NetListener listener = new NetListener() {
            @Override
            public void onSuccess(String msg) {
                failures.add("success");
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                failures.add(errorCode + ":" + msg);
            }
        };
        new NetClient("").post(new HashMap<>(), listener);
        new NetClient("not a url").post(new HashMap<>(), listener);
        assertEquals("1007:request url is empty", failures.get(0));
        // A malformed URL fails with code 1007 and the exception text.
        assertTrue(failures.get(1), failures.get(1).startsWith("1007:java.net.MalformedURLException"));

        // A server that announces a 64-byte chunk, sends 16 bytes of it and hangs up.
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            // Serves one connection on a free loopback port, on its own thread so the post below
            // can connect to it.
            Thread cutOff = new Thread(() -> {
                try (Socket socket = server.accept()) {
                    BufferedReader request = new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF-8"));
                    int length = 0;
                    // Reads header lines up to the blank line that ends them; content-length: is
                    // 15 characters, so the number starts at index 15.
                    for (String line = request.readLine(); !line.isEmpty(); line = request.readLine()) {
                        if (line.toLowerCase().startsWith("content-length:")) {
                            length = Integer.parseInt(line.substring(15).trim());
                        }
                    }
                    request.read(new char[length]);
                    // Chunk size 40 is hex for 64, but only the 16 bytes of {"code":"000000"
                    // follow before the socket closes, so the client hits end of stream mid-chunk.
                    socket.getOutputStream().write("HTTP/1.1 200 OK\r\nTransfer-Encoding: chunked\r\n\r\n40\r\n{\"code\":\"000000\"".getBytes("UTF-8"));
                } catch (IOException e) {
                    throw new UncheckedIOException(e);
                }
            });
            cutOff.start();
            new NetClient("http://" + server.getInetAddress().getHostAddress() + ":" + server.getLocalPort() + "/cut")
                    .post(new HashMap<>(), listener);
            // Waits for the server thread so the socket is closed before the assertion.
            cutOff.join();
        }
        // The cut-off body fails as 1007 with an IOException rather than arriving as success.
        assertTrue(failures.get(2), failures.get(2).startsWith("1007:java.io.IOException"));
    }
}
