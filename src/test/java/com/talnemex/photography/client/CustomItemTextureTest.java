/*
 * Exercises /photography texture item, info and remove on the held stick and checks what the host
 * client draws in the hotbar. Local PNGs are written under the game directory's
 * mods/photography/item_textures and remote ones are served by an embedded HTTP server from
 * SERVED, with HITS counting requests per path. Loading finishes later on the client, so
 * assertions on drawn pixels or load messages go through settle, which drains queued work and
 * renders until a predicate over the frame holds. pixel, drawn and sameSlot read two points of a
 * hotbar slot to tell the custom texture from the vanilla one.
 */
package com.talnemex.photography.client;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.net.httpserver.HttpServer;
import com.talnemex.photography.MediaFixtures;
import com.talnemex.photography.PhotographyData;
import com.talnemex.photography.TestGame;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.HexFormat;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Predicate;

import net.minecraft.server.MinecraftServer;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class CustomItemTextureTest {
    /**
     * Opaque ARGB values, so they compare equal to BufferedImage.getRGB results, which carry the
     * alpha byte.
     */
    private static final int RED = 0xFFFF0000;
    private static final int BLUE = 0xFF0000FF;
    /** Files served by path; any other path gets 404. */
    private static final Map<String, byte[]> SERVED = new ConcurrentHashMap<>();
    /**
     * Requests per path, 404s included; the reload test uses it to see a second fetch.
     */
    private static final Map<String, Integer> HITS = new ConcurrentHashMap<>();
    private static HttpServer http;

    @BeforeAll
    static void serve() throws IOException {
        http = MediaFixtures.serve(exchange -> {
            String path = exchange.getRequestURI().getPath();
            HITS.merge(path, 1, Integer::sum);
            byte[] body = SERVED.get(path);
            // A length of -1 sends the 404 with no body, as HttpExchange defines it; a found file
            // is sent with its exact byte count.
            exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
            if (body != null) {
                exchange.getResponseBody().write(body);
            }
            exchange.close();
        });
    }

    @AfterAll
    static void stop() {
        http.stop(0);
        // Their hotbars would load the textures again whenever another test clears the cache.
        TestGame.leaveAll("tx_");
    }

    @Test
    void textureItemInfoAndRemoveOnTheHeldStack() throws Exception {
        TestGame.join("tx_ana");
        write("tx_ana.png", png(32, 32, RED, BLUE));
        List<String> out = TestGame.run("give minecraft:stick", "/photography texture info",
                "/photography texture item tx_ana.png", "/photography texture info");
        // Only the first five chat lines are fixed, since the resolution line arrives once the
        // client has loaded the file and is awaited by settle below.
        assertEquals(List.of("[chat tx_ana] Photography Item Texture", "[chat tx_ana] Texture: vanilla/default",
                "[chat tx_ana] Photography texture aplicada: tx_ana.png",
                "[chat tx_ana] Photography Item Texture", "[chat tx_ana] Source: tx_ana.png"), chat(out).subList(0, 5));
        assertEquals("tx_ana.png", source("tx_ana"));
        assertTrue(settle(f -> MinecraftServer.OUTPUT.contains("[chat tx_ana] Resolution: 32x32 PNG")));

        // Removing twice: the second remove finds no texture and errors.
        out = TestGame.run("/photography texture remove", "/photography texture remove");
        assertEquals(List.of("[chat tx_ana] Photography texture removida; o item voltou ao visual vanilla.",
                "[error tx_ana] Este item não tem uma textura Photography personalizada."), chat(out));
        assertEquals("", source("tx_ana"));

        // A client without the mod gets the info from the server.
        TestGame.join("tx_bia", "nomod");
        // No tx_bia.png is written, and the exact list shows the server-side info reports only the
        // source, with no resolution line.
        out = TestGame.run("give minecraft:stick", "/photography texture item tx_bia.png", "/photography texture info");
        assertEquals(List.of("[chat tx_bia] Photography texture aplicada: tx_bia.png",
                "[chat tx_bia] Photography Item Texture", "[chat tx_bia] Source: tx_bia.png"), chat(out));
    }

    @Test
    void stackWithATextureIsDrawnWithItsPngUntilRemoved() throws Exception {
        TestGame.join("tx_caio");
        write("tx_caio.png", png(32, 32, RED, BLUE));
        TestGame.run("give minecraft:stick");
        // Captured before the texture is applied, to compare slot 0 against after removal.
        BufferedImage vanilla = TestGame.host().client().render();
        TestGame.run("/photography texture item tx_caio.png");
        assertTrue(settle(f -> drawn(f, 0, RED, BLUE)));

        TestGame.run("/photography texture remove");
        assertTrue(sameSlot(vanilla, TestGame.host().client().render(), 0));
    }

    @Test
    void refusedSourcesLeaveTheStackWithoutTexture() {
        TestGame.join("tx_davi");
        String invalid = "Textura inválida. Usa uma URL ou um caminho relativo dentro de mods/photography/item_textures/.";
        // 4093 x's plus .png is 4097 characters, one over the 4096-character source accepted
        // below; each refusal must leave the stored source empty.
        Map<String, String> refused = Map.of(
                "", "A textura não pode estar vazia.",
                "../fora.png", invalid,
                "a/../../b.png", invalid,
                "/tmp/abs.png", invalid,
                "foto.jpg", "A textura do item deve ser um ficheiro PNG.",
                "x".repeat(4093) + ".png", "A source da textura é demasiado grande.");
        for (Map.Entry<String, String> entry : refused.entrySet()) {
            List<String> out = TestGame.run("give minecraft:stick", "/photography texture item \"" + entry.getKey() + "\"");
            assertTrue(out.contains("[error tx_davi] " + entry.getValue()), out.toString());
            assertEquals("", source("tx_davi"));
        }
        // Accepted: a nested path with upper-case .PNG, a URL with no extension, and exactly 4096
        // characters.
        for (String accepted : List.of("sub/Ok.PNG", "https://example.com/t", "x".repeat(4092) + ".png")) {
            TestGame.run("give minecraft:stick", "/photography texture item \"" + accepted + "\"");
            assertEquals(accepted, source("tx_davi"));
        }

        // select 5 is expected to leave the main hand empty, so info refuses; the console cannot
        // remove because it is not a player.
        List<String> out = TestGame.run("select 5", "/photography texture info", "console photography texture remove");
        assertTrue(out.contains("[error tx_davi] Tens de segurar um item na mão principal."), out.toString());
        assertTrue(out.contains("[console] Este comando tem de ser usado por um jogador."), out.toString());
    }

    @Test
    void badTexturesAreToldOnceAndDrawnVanilla() throws Exception {
        TestGame.join("tx_eva");
        byte[] small = png(16, 16, RED, BLUE);
        // Arrays.copyOf pads the small PNG with zero bytes to exactly 2 MiB, which must still
        // load; the over file is one byte longer.
        write("tx_eva_2mb.png", Arrays.copyOf(small, 2 * 1024 * 1024));
        write("tx_eva_big.png", png(256, 256, RED, BLUE));
        write("tx_eva_wide.png", png(64, 32, RED, BLUE));
        write("tx_eva_8.png", png(8, 8, RED, BLUE));
        write("tx_eva_300.png", png(300, 300, RED, BLUE));
        write("tx_eva_over.png", Arrays.copyOf(small, 2 * 1024 * 1024 + 1));
        // JPEG bytes under a .png name, so the format is judged by content.
        write("tx_eva_jpeg.png", MediaFixtures.encode(new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB), "jpg"));
        // Slot by slot: the source, then the reason told in chat (none when it loads).
        String[][] cases = {
                {"tx_eva_2mb.png", null},
                {"tx_eva_big.png", null},
                {"tx_eva_wide.png", "Item texture must be square (received 64x32)"},
                {"tx_eva_8.png", "Item texture resolution must be between 16x16 and 256x256"},
                {"tx_eva_300.png", "Item texture resolution must be between 16x16 and 256x256"},
                {"tx_eva_over.png", "PNG must be at most 2 MB"},
                {"tx_eva_jpeg.png", "Only PNG item textures are supported"},
                {"tx_eva_gone.png", "Texture not found: tx_eva_gone.png"},
                {url("tx_eva_none.png"), "HTTP 404"}};
        // Slot i gets a stick with case i's source, so slots 0 and 1 must show the texture and
        // slots 2..8 must stay vanilla.
        for (int slot = 0; slot < cases.length; slot++) {
            TestGame.run("slot " + slot + " minecraft:stick", "select " + slot, "/photography texture item \"" + cases[slot][0] + "\"");
        }
        TestGame.run("select 0");
        int from = MinecraftServer.OUTPUT.size();
        // Nothing has loaded yet at the first frame, so every stick is drawn vanilla.
        BufferedImage vanilla = TestGame.host().client().render();
        // Both good slots drawn plus seven failure messages, one per case from slot 2 on, mark
        // every load as finished.
        assertTrue(settle(f -> drawn(f, 0, RED, BLUE) && drawn(f, 1, RED, BLUE)
                && MinecraftServer.OUTPUT.stream().filter(l -> l.startsWith("[chat tx_eva] Photography texture:")).count() == 7));
        // A further wait and drain gives any repeated message time to appear before each reason is
        // counted exactly once.
        Thread.sleep(200);
        TestGame.host().drain();
        BufferedImage frame = TestGame.host().client().render();
        List<String> out = List.copyOf(MinecraftServer.OUTPUT.subList(from, MinecraftServer.OUTPUT.size()));
        for (int slot = 2; slot < cases.length; slot++) {
            String told = "[chat tx_eva] Photography texture: couldn't load '" + cases[slot][0] + "' (" + cases[slot][1] + "). Using vanilla texture.";
            assertEquals(1, out.stream().filter(told::equals).count(), told + " in " + out);
            assertTrue(sameSlot(vanilla, frame, slot), "slot " + slot);
        }
    }

    @Test
    void downloadIsCachedOnDiskAndUsedWhenTheUrlFailsAfterReload() throws Exception {
        TestGame.join("tx_fabio");
        byte[] bytes = png(32, 32, RED, BLUE);
        SERVED.put("/tx_fabio.png", bytes);
        String url = url("tx_fabio.png");
        TestGame.run("give minecraft:stick", "/photography texture item \"" + url + "\"");
        assertTrue(settle(f -> drawn(f, 0, RED, BLUE)));
        // The cache file name is the lower-case hex SHA-256 of the URL's UTF-8 bytes, with .png
        // added.
        String name = HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256").digest(url.getBytes(StandardCharsets.UTF_8)));
        assertArrayEquals(bytes, Files.readAllBytes(textures().resolve(".cache").resolve(name + ".png")));

        // From here the URL answers 404.
        SERVED.remove("/tx_fabio.png");
        int from = MinecraftServer.OUTPUT.size();
        TestGame.run("/photography reload");
        // A second hit proves reload fetched the URL again; the slot still drawn and no 'couldn't
        // load' line show the disk cache covered that 404.
        assertTrue(settle(f -> drawn(f, 0, RED, BLUE) && HITS.get("/tx_fabio.png") == 2));
        List<String> out = List.copyOf(MinecraftServer.OUTPUT.subList(from, MinecraftServer.OUTPUT.size()));
        assertTrue(out.contains("[chat tx_fabio] Photography: ficheiros recarregados. Media e item textures locais serão lidos novamente do disco."), out.toString());
        assertFalse(out.stream().anyMatch(l -> l.contains("couldn't load")), out.toString());
    }

    @Test
    void disconnectDropsTheCachedTextures() throws Exception {
        TestGame.join("tx_gil");
        write("tx_gil.png", png(32, 32, RED, BLUE));
        TestGame.run("give minecraft:stick", "/photography texture item tx_gil.png");
        assertTrue(settle(f -> drawn(f, 0, RED, BLUE)));

        // Same name with colours swapped; the new player sees blue over red only if leaving
        // dropped the texture loaded from the old bytes.
        write("tx_gil.png", png(32, 32, BLUE, RED));
        TestGame.run("leave");
        TestGame.join("tx_gil2");
        TestGame.run("give minecraft:stick", "/photography texture item tx_gil.png");
        assertTrue(settle(f -> drawn(f, 0, BLUE, RED)));
    }

    private static String source(String player) {
        return PhotographyData.getItemTextureSource(TestGame.host().player(player).method_6047());
    }

    private static String url(String name) {
        return MediaFixtures.url(http, "/" + name);
    }

    private static Path textures() throws IOException {
        // createDirectories returns the path and succeeds when it already exists.
        return Files.createDirectories(TestGame.gameDir().resolve("mods/photography/item_textures"));
    }

    private static void write(String name, byte[] bytes) throws IOException {
        Files.write(textures().resolve(name), bytes);
    }

    /** A PNG whose top half is one colour and bottom half another. */
    private static byte[] png(int width, int height, int top, int bottom) throws IOException {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // Rows below height / 2 take the top colour; for a 32 px image that is rows 0..15.
                image.setRGB(x, y, y < height / 2 ? top : bottom);
            }
        }
        return MediaFixtures.encode(image, "png");
    }

    private static List<String> chat(List<String> out) {
        // Keeps chat and error lines, dropping console and other host output.
        return out.stream().filter(l -> l.startsWith("[chat ") || l.startsWith("[error ")).toList();
    }

    /**
     * Runs the queued tasks and draws frames until a frame passes (at most 5 s). Unlike `wait`, it
     * keeps this player's client current, where a finished load registers its texture.
     */
    private static boolean settle(Predicate<BufferedImage> done) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        while (true) {
            TestGame.host().drain();
            // The predicate is tested after a drain and render on every pass, so even a nearly
            // expired deadline checks at least one frame.
            if (done.test(TestGame.host().client().render())) {
                return true;
            }
            // Returns false after 5 s so the caller's assertTrue fails instead of hanging.
            if (System.currentTimeMillis() > end) {
                return false;
            }
            Thread.sleep(20);
        }
    }

    /** The frame pixel at GUI offset (x, y) inside hotbar slot's 16x16 item box. */
    private static int pixel(BufferedImage frame, int slot, int x, int y) {
        // 427 / 2 = 213 GUI px is the centre; the hotbar starts 91 left of it and 22 above the
        // bottom of 240, items sit 3 px in, slots are 20 apart, and the sum is multiplied by 2 to
        // frame pixels: slot 1 at (8, 4) is frame pixel (306, 450).
        return frame.getRGB((427 / 2 - 91 + 3 + slot * 20 + x) * 2, (240 - 22 + 3 + y) * 2);
    }

    private static boolean drawn(BufferedImage frame, int slot, int top, int bottom) {
        // Points (8, 4) and (8, 12) fall in the top and bottom halves of the 16x16 box, matching
        // the two-colour PNG from png.
        return pixel(frame, slot, 8, 4) == top && pixel(frame, slot, 8, 12) == bottom;
    }

    private static boolean sameSlot(BufferedImage a, BufferedImage b, int slot) {
        // True when the slot looks in b as it did in a at those two points; with a vanilla frame
        // as a, the slot is drawn vanilla.
        return drawn(b, slot, pixel(a, slot, 8, 4), pixel(a, slot, 8, 12));
    }
}
