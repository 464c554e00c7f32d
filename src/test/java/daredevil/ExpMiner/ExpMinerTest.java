package daredevil.ExpMiner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;
import java.util.logging.StreamHandler;

import org.bukkit.Location;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.entity.Player;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.junit.Before;
import org.junit.Test;

import com.nijikokun.bukkit.Permissions.Permissions;

/**
 * Each test starts the plug-in as the server does, from plugin.yml, in target/test-run, and hands it
 * events through the server's plug-in manager.
 */
public class ExpMinerTest {
	private static final File CONFIG = new File("plugins/ExpMiner/config.yml");
	private static final String HEAD = "#Fichier de configuration ExpMiner\n#Version ";
	/**
	 * A Num and an Exp key per kind, in file order; pairs uses indexes 2i and 2i + 1.
	 */
	private static final String[] KEYS = { "dirtNum", "dirtExp", "stoneNum",
			"stoneExp", "coalNum", "coalExp", "redstoneNum", "redstoneExp",
			"ironNum", "ironExp", "goldNum", "goldExp", "lapisNum", "lapisExp",
			"diamondNum", "diamantExp" };
	private final ByteArrayOutputStream out = new ByteArrayOutputStream();
	private final Player steve = new Player("Steve");
	private Server server;

	@Before
	public void setUp() {
		CONFIG.delete();
		System.setOut(new PrintStream(out, true));
	}

	/** Slots from..7 of a settings file: slot i pays i + 1 exp every i + 2 blocks. */
	private static String pairs(int from) {
		String lines = "";
		// From 0 this writes dirtNum: 2, dirtExp: 1, stoneNum: 3, stoneExp: 2, and so on up to
		// diamondNum: 9, diamantExp: 8.
		for (int i = from; i < 8; i++)
			lines += KEYS[2 * i] + ": " + (i + 2) + "\n" + KEYS[2 * i + 1]
					+ ": " + (i + 1) + "\n";
		return lines;
	}

	private static void write(String text) throws Exception {
		CONFIG.getParentFile().mkdirs();
		Files.write(CONFIG.toPath(), text.getBytes("UTF-8"));
	}

	private static String read() throws Exception {
		return new String(Files.readAllBytes(CONFIG.toPath()), "UTF-8");
	}

	private void start(boolean withPermissions) throws Exception {
		server = new Server();
		server.loadPlugins(withPermissions);
	}

	private void breakBlocks(Player p, String world, int id, int times) {
		p.teleport(new Location(new World(world)));
		for (int i = 0; i < times; i++)
			server.getPluginManager().callEvent(new BlockBreakEvent(() -> id, p));
	}

	private void place(Player p, String world, int id) {
		p.teleport(new Location(new World(world)));
		server.getPluginManager().callEvent(new BlockPlaceEvent(() -> id, p));
	}

	private String broadcasts() {
		return out.toString().replaceAll("(?m)^[^*].*\n", "");
	}

	@Test
	public void startWritesTheDefaultFileLoadsItAndRegistersTheListener()
			throws Exception {
		ByteArrayOutputStream logs = new ByteArrayOutputStream();
		StreamHandler handler = new StreamHandler(logs, new SimpleFormatter());
		Logger.getLogger("Minecraft").addHandler(handler);
		start(false);
		// The handler buffers, so it is flushed before reading what was logged during start.
		handler.flush();
		Logger.getLogger("Minecraft").removeHandler(handler);
		assertTrue(logs.toString().contains("ExpMiner configuration charg"));
		assertTrue(read().startsWith(HEAD + "1.2 - Corvin\nworld: world,\n"
				+ "diamond: true\ndiamondMsg: viens de trouver <nb> diamants !\n"
				+ "Permission: false\ndirtNum: 0\ndirtExp: 0\nstoneNum: 10\n"
				+ "stoneExp: 2\ncoalNum: 5\n"));
		// Default stoneNum is 10: nine breaks pay nothing, and the tenth pays stoneExp 2.
		breakBlocks(steve, "world", 1, 9);
		assertEquals(0, steve.getTotalExperience());
		breakBlocks(steve, "world", 1, 1);
		breakBlocks(steve, "world", 3, 20); // dirtNum 0 is never reached
		assertEquals(2, steve.getTotalExperience());
	}

	@Test
	public void miningPaysEachKindAtItsThresholdPerPlayerThenResets()
			throws Exception {
		write(HEAD + "1.2 - Corvin\nworld: world,\ndiamond: false\n"
				+ "diamondMsg: m\nPermission: false\n" + pairs(0));
		start(false);
		// grass and dirt share a counter, so do both redstone ores
		int[][] ids = { { 2, 3 }, { 1, 1 }, { 16, 16 }, { 73, 74 },
				{ 15, 15 }, { 14, 14 }, { 21, 21 }, { 56, 56 } };
		Player alex = new Player("Alex");
		int paid = 0;
		// Steve stops one break short of threshold i + 2, and Alex's break must not add to his
		// count. One more break, using the kind's other id where it has one, then pays i + 1.
		for (int i = 0; i < 8; i++) {
			breakBlocks(steve, "world", ids[i][0], i + 1);
			breakBlocks(alex, "world", ids[i][1], 1);
			assertEquals(paid, steve.getTotalExperience());
			breakBlocks(steve, "world", ids[i][1], 1);
			paid += i + 1;
			assertEquals(paid, steve.getTotalExperience());
		}
		// paid is now 1 + … + 8 = 36. Stone's counter restarted at its payout, so 2 breaks pay
		// nothing and the third pays 2.
		breakBlocks(steve, "world", 1, 2);
		assertEquals(paid, steve.getTotalExperience());
		breakBlocks(steve, "world", 1, 1);
		assertEquals(paid + 2, steve.getTotalExperience());
		assertEquals(0, alex.getTotalExperience());
	}

	@Test
	public void diamondRunIsAnnouncedOnceOnTheNextOtherBlock()
			throws Exception {
		start(false);
		// Stone after three diamonds announces 3, the second stone announces nothing, and dirt
		// after one diamond announces 1.
		breakBlocks(steve, "world", 56, 3);
		breakBlocks(steve, "world", 1, 2);
		breakBlocks(steve, "world", 56, 1);
		breakBlocks(steve, "world", 3, 1);
		assertEquals("* Steve viens de trouver 3 diamants !\n"
				+ "* Steve viens de trouver 1 diamants !\n", broadcasts());
	}

	@Test
	public void placedDirtIronAndGoldEachCancelOneLaterBreak()
			throws Exception {
		write(HEAD + "1.2 - Corvin\nworld: world,\ndiamond: false\n"
				+ "diamondMsg: m\nPermission: false\n" + pairs(0));
		start(false);
		for (int id : new int[] { 3, 3, 15, 14, 1 })
			place(steve, "world", id);
		// Grass counts as dirt, so 3 dirt breaks less 2 placed leave 1 of 2. Iron at 6 - 1 and
		// gold at 7 - 1 stay one short, while stone's 3 breaks pay 2.
		breakBlocks(steve, "world", 2, 1);
		breakBlocks(steve, "world", 3, 2);
		breakBlocks(steve, "world", 15, 6);
		breakBlocks(steve, "world", 14, 7);
		breakBlocks(steve, "world", 1, 3); // placed stone cancels nothing
		assertEquals(2, steve.getTotalExperience());
		for (int id : new int[] { 3, 15, 14 })
			breakBlocks(steve, "world", id, 1);
		// One more break each reaches 2, 6 and 7, paying 1, 5 and 6.
		assertEquals(2 + 1 + 5 + 6, steve.getTotalExperience());
	}

	@Test
	public void withPermissionTrueOnlyBukkitPermissionOrPermissionsNodePays()
			throws Exception {
		write(HEAD + "1.2 - Corvin\nworld: world,\ndiamond: false\n"
				+ "diamondMsg: m\nPermission: true\n" + pairs(0));
		start(true);
		Player alex = new Player("Alex");
		Player notch = new Player("Notch");
		alex.grant("expminer.use");
		((Permissions) server.getPluginManager().getPlugin("Permissions"))
				.getHandler().grant(notch, "expminer.use");
		// Each player breaks three stone. Only Alex, by Bukkit permission, and Notch, by
		// Permissions node, get the 2.
		for (Player p : new Player[] { steve, alex, notch })
			breakBlocks(p, "world", 1, 3);
		assertEquals(0, steve.getTotalExperience());
		assertEquals(2, alex.getTotalExperience());
		assertEquals(2, notch.getTotalExperience());
	}

	@Test
	public void breaksAndPlacementsOutsideTheActiveWorldsCountForNothing()
			throws Exception {
		start(false);
		// The nether is not in the default world list, so the 10 stone count for nothing and the
		// placed iron cancels none of the 3 iron breaks in world.
		place(steve, "world_nether", 15);
		breakBlocks(steve, "world_nether", 1, 10);
		breakBlocks(steve, "world", 15, 3);
		assertEquals(3, steve.getTotalExperience());
	}

	@Test
	public void editedSettingsAreUsedAtTheNextStart() throws Exception {
		start(false);
		// The world line becomes mine, nether, every true turns false (which ends the diamond
		// announcement), and stone needs 3 breaks. Only the second start reads this.
		write(read().replace("world,", "mine, nether")
				.replace("true", "false").replace("stoneNum: 10", "stoneNum: 3"));
		start(false);
		breakBlocks(steve, "nether", 56, 1);
		breakBlocks(steve, "nether", 1, 3);
		assertEquals(5 + 2, steve.getTotalExperience());
		assertEquals("", broadcasts());
	}

	@Test
	public void lineWithoutColonEndsTheLoadKeepingWhatCameBefore()
			throws Exception {
		write(HEAD + "1.2 - Corvin\nworld: world,\ndiamond: false\n"
				+ "diamondMsg: m\nPermission: false\n"
				+ pairs(0).replace("coalNum:", "coalNum"));
		start(false);
		// Stone, read before the bad line, pays 2. Coal's 4 breaks and diamond's 9, their pairs
		// thresholds, pay nothing.
		breakBlocks(steve, "world", 1, 3);
		breakBlocks(steve, "world", 16, 4);
		breakBlocks(steve, "world", 56, 9);
		assertEquals(2, steve.getTotalExperience());
	}

	@Test
	public void version10FileIsRewrittenIn12LayoutAndLoaded() throws Exception {
		write(HEAD + "1.0 - Corvin\nworld: w1,w2\ndiamond: false\n"
				+ "diamondMsg: m\n" + pairs(1));
		start(false);
		// The 1.0 file gains the 1.2 version, a trailing comma on the world list, Permission:
		// false, a zero dirt pair and a final blank line.
		assertEquals(HEAD + "1.2 - Corvin\nworld: w1,w2,\ndiamond: false\n"
				+ "diamondMsg: m\nPermission: false\ndirtNum: 0\ndirtExp: 0\n"
				+ pairs(1) + "\n", read());
		breakBlocks(steve, "w2", 1, 3);
		assertEquals(2, steve.getTotalExperience());
	}
}
