/*
 * Awards experience to players for mining configured block kinds and announces runs of breaks of
 * id 56, all driven by a positional config file. The constructor writes a default config.yml if
 * none exists, then loads it into static arrays and strings that both event handlers read. A break
 * event from a permitted player in a listed world bumps a per-player counter kept in a map, grants
 * exp when that counter reaches its threshold, and then resets it. A place event records placed
 * blocks of three ids so that later breaks of those ids are consumed without counting. A
 * version-1.0 file is rewritten in the current layout and loaded again.
 */
package daredevil.ExpMiner;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.logging.Logger;

import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockListener;
import org.bukkit.event.block.BlockPlaceEvent;

public class ExpMinerBlockListener extends BlockListener {
	public static ExpMiner plugin;

	/**
	 * Per-player running counts since the last reward, one map per kind. The dirt map is fed by
	 * ids 2 and 3, and the redstone map by ids 73 and 74.
	 */
	private HashMap<Player, Integer> blocbreakDirt = new HashMap<Player, Integer>();
	private HashMap<Player, Integer> blocbreakStone = new HashMap<Player, Integer>();
	private HashMap<Player, Integer> blocbreakCoal = new HashMap<Player, Integer>();
	private HashMap<Player, Integer> blocbreakIron = new HashMap<Player, Integer>();
	private HashMap<Player, Integer> blocbreakGold = new HashMap<Player, Integer>();
	private HashMap<Player, Integer> blocbreakRedstone = new HashMap<Player, Integer>();
	private HashMap<Player, Integer> blocbreakLapis = new HashMap<Player, Integer>();
	private HashMap<Player, Integer> blocbreakDiamand = new HashMap<Player, Integer>();
	/**
	 * Number of consecutive id-56 breaks. The count is broadcast and removed when the player next
	 * breaks a block of any other id.
	 */
	private HashMap<Player, Integer> combotBreakDiamand = new HashMap<Player, Integer>();

	// blocs posés par le joueur : leur casse ne rapporte pas d'exp
	private HashMap<Player, Integer> blocPlaceFer = new HashMap<Player, Integer>();
	private HashMap<Player, Integer> blocPlaceOr = new HashMap<Player, Integer>();
	/**
	 * Consumed by breaks of both id 2 and id 3, but only filled when id 3 is placed.
	 */
	private HashMap<Player, Integer> blocPlaceTerre = new HashMap<Player, Integer>();

	// 0: dirt
	// 1: stone
	// 2: coal
	// 3: redstone
	// 4: iron
	// 5: gold
	// 6: lapis
	// 7: diamond
	protected static int[] gain; // exp gagné
	/**
	 * Indexed like gain: a counter that reaches block[i] grants gain[i]. A threshold of 0, as in
	 * the default dirtNum, is never matched because a counter is at least 1 when it is compared.
	 */
	protected static int[] block; // nombres de blocs à cassé
	/**
	 * Each entry is trimmed and compared with the trimmed name of the player's current world.
	 */
	protected static String[] world; // liste des mondes ou le plugin est actif
	protected static String diamond; // active l'annonce des diamants
	protected static String diamondMsg; // message de num diamond
	protected static String version; // version
	/**
	 * When false, every player's breaks count, whatever permissions they have.
	 */
	protected static boolean perm; // permission requise

	private static final Logger log = Logger.getLogger("Minecraft");

	/**
	 * The default file must exist before loadConfiguration reads it, so this order matters.
	 */
	public ExpMinerBlockListener(ExpMiner instance) {
		plugin = instance;
		createDefaultConfig();
		loadConfiguration();
	}

	public void onBlockBreak(BlockBreakEvent event) {
		Player p = event.getPlayer();
		Block b = event.getBlock();
		// && binds tighter than ||, so the check is: has the permission, or perm is off, or (the
		// Permissions plugin is loaded and its handler grants it).
		if (p.hasPermission("expminer.use")
				|| !perm
				|| plugin.getServer().getPluginManager().getPlugin("Permissions") != null
				&& ExpMiner.permissionHandler.has(p, "expminer.use")) {
			boolean activeWorld = false;
			// The loop does not stop at the first match, but the result is the same: true if any
			// listed world matches.
			for (int i = 0; i < world.length; i++) {
				if (p.getLocation().getWorld().getName().trim()
						.equals(world[i].trim())) {
					activeWorld = true;
				}
			}

			if (activeWorld) {
				// Only the exact string "true" enables the announcement, so "True" turns it off.
				if (diamond.equals("true")) {
					if (b.getTypeId() == 56) {
						if (combotBreakDiamand.containsKey(p))
							combotBreakDiamand.put(p,
									combotBreakDiamand.get(p) + 1);
						else
							combotBreakDiamand.put(p, 1);
					} else {
						// Any block other than id 56 ends the streak. Nothing is announced while
						// the player keeps breaking id-56 blocks.
						if (combotBreakDiamand.containsKey(p)) {
							// Example: with the default message and 3 streak breaks, players see
							// "* Name viens de trouver 3 diamants !".
							String diamondMsgaff = diamondMsg.replace("<nb>",
									combotBreakDiamand.get(p) + "");
							plugin.getServer().broadcastMessage(
									"* " + p.getDisplayName() + " "
											+ diamondMsgaff);
							combotBreakDiamand.remove(p);
						}
					}
				}

				// Example with stoneNum 10 and stoneExp 2: the tenth break gives 2 exp and stores
				// 0, so the next break counts as 1 again.
				if (b.getTypeId() == 1) {
					if (blocbreakStone.containsKey(p))
						blocbreakStone.put(p, blocbreakStone.get(p) + 1);
					else
						blocbreakStone.put(p, 1);
					if (blocbreakStone.get(p) == block[1]) {
						p.giveExp(gain[1]);
						blocbreakStone.put(p, 0);
					}
				}

				if (b.getTypeId() == 2) {
					// A break is consumed instead of counted while placements remain. Example:
					// after placing two id-3 blocks, the next two breaks of id 2 or 3 take the
					// count from 2 to 1 and then remove it, and the third break counts toward exp.
					if (blocPlaceTerre.containsKey(p)) {
						if (blocPlaceTerre.get(p) > 1)
							blocPlaceTerre.put(p, blocPlaceTerre.get(p) - 1);
						else
							blocPlaceTerre.remove(p);
					} else {
						if (blocbreakDirt.containsKey(p))
							blocbreakDirt.put(p, blocbreakDirt.get(p) + 1);
						else
							blocbreakDirt.put(p, 1);
						if (blocbreakDirt.get(p) == block[0]) {
							p.giveExp(gain[0]);
							blocbreakDirt.put(p, 0);
						}
					}
				}

				// Shares both the placement map and the dirt counter with the id-2 branch above.
				if (b.getTypeId() == 3) {
					if (blocPlaceTerre.containsKey(p)) {
						if (blocPlaceTerre.get(p) > 1)
							blocPlaceTerre.put(p, blocPlaceTerre.get(p) - 1);
						else
							blocPlaceTerre.remove(p);
					} else {
						if (blocbreakDirt.containsKey(p))
							blocbreakDirt.put(p, blocbreakDirt.get(p) + 1);
						else
							blocbreakDirt.put(p, 1);
						if (blocbreakDirt.get(p) == block[0]) {
							p.giveExp(gain[0]);
							blocbreakDirt.put(p, 0);
						}
					}
				}

				if (b.getTypeId() == 16) {
					if (blocbreakCoal.containsKey(p))
						blocbreakCoal.put(p, blocbreakCoal.get(p) + 1);
					else
						blocbreakCoal.put(p, 1);
					if (blocbreakCoal.get(p) == block[2]) {
						p.giveExp(gain[2]);
						blocbreakCoal.put(p, 0);
					}
				}

				// Ids 73 and 74 share one counter and the block[3] threshold, so a mix of both
				// adds up toward one reward.
				if (b.getTypeId() == 73) {
					if (blocbreakRedstone.containsKey(p))
						blocbreakRedstone.put(p, blocbreakRedstone.get(p) + 1);
					else
						blocbreakRedstone.put(p, 1);
					if (blocbreakRedstone.get(p) == block[3]) {
						p.giveExp(gain[3]);
						blocbreakRedstone.put(p, 0);
					}
				}

				if (b.getTypeId() == 74) {
					if (blocbreakRedstone.containsKey(p))
						blocbreakRedstone.put(p, blocbreakRedstone.get(p) + 1);
					else
						blocbreakRedstone.put(p, 1);
					if (blocbreakRedstone.get(p) == block[3]) {
						p.giveExp(gain[3]);
						blocbreakRedstone.put(p, 0);
					}
				}

				if (b.getTypeId() == 15) {
					// Placed iron cancels one later iron break in the same way. Gold (14) below works
					// the same.
					if (blocPlaceFer.containsKey(p)) {
						if (blocPlaceFer.get(p) > 1)
							blocPlaceFer.put(p, blocPlaceFer.get(p) - 1);
						else
							blocPlaceFer.remove(p);
					} else {

						if (blocbreakIron.containsKey(p))
							blocbreakIron.put(p, blocbreakIron.get(p) + 1);
						else
							blocbreakIron.put(p, 1);
						if (blocbreakIron.get(p) == block[4]) {
							p.giveExp(gain[4]);
							blocbreakIron.put(p, 0);
						}
					}
				}

				if (b.getTypeId() == 14) {
					if (blocPlaceOr.containsKey(p)) {
						if (blocPlaceOr.get(p) > 1)
							blocPlaceOr.put(p, blocPlaceOr.get(p) - 1);
						else
							blocPlaceOr.remove(p);
					} else {
						if (blocbreakGold.containsKey(p))
							blocbreakGold.put(p, blocbreakGold.get(p) + 1);
						else
							blocbreakGold.put(p, 1);
						if (blocbreakGold.get(p) == block[5]) {
							p.giveExp(gain[5]);
							blocbreakGold.put(p, 0);
						}
					}
				}

				if (b.getTypeId() == 21) {
					if (blocbreakLapis.containsKey(p))
						blocbreakLapis.put(p, blocbreakLapis.get(p) + 1);
					else
						blocbreakLapis.put(p, 1);
					if (blocbreakLapis.get(p) == block[6]) {
						p.giveExp(gain[6]);
						blocbreakLapis.put(p, 0);
					}
				}

				// This id-56 break has already fed the streak map above. The reward counter here
				// is tracked separately and is not reset by the streak.
				if (b.getTypeId() == 56) {
					if (blocbreakDiamand.containsKey(p))
						blocbreakDiamand.put(p, blocbreakDiamand.get(p) + 1);
					else
						blocbreakDiamand.put(p, 1);
					if (blocbreakDiamand.get(p) == block[7]) {
						p.giveExp(gain[7]);
						blocbreakDiamand.put(p, 0);
					}
				}
			}
		}
	}

	/**
	 * Runs without the permission check, so placements are recorded for any player in an active
	 * world.
	 */
	public void onBlockPlace(BlockPlaceEvent event) {
		Player p = event.getPlayer();
		Block b = event.getBlock();
		boolean activeWorld = false;
		for (int i = 0; i < world.length; i++) {
			if (p.getLocation().getWorld().getName().trim()
					.equals(world[i].trim())) {
				activeWorld = true;
			}
		}
		if (activeWorld) {
			if (b.getTypeId() == 3) {
				if (blocPlaceTerre.containsKey(p))
					blocPlaceTerre.put(p, blocPlaceTerre.get(p) + 1);
				else
					blocPlaceTerre.put(p, 1);
			}
			if (b.getTypeId() == 15) {
				if (blocPlaceFer.containsKey(p))
					blocPlaceFer.put(p, blocPlaceFer.get(p) + 1);
				else
					blocPlaceFer.put(p, 1);
			}
			if (b.getTypeId() == 14) {
				if (blocPlaceOr.containsKey(p))
					blocPlaceOr.put(p, blocPlaceOr.get(p) + 1);
				else
					blocPlaceOr.put(p, 1);
			}
		}
	}

	/**
	 * Writes only when config.yml is missing. The line order must match what loadConfiguration
	 * reads by position.
	 */
	protected static void createDefaultConfig() {
		File yml = new File("plugins/ExpMiner/config.yml");

		if (!yml.exists()) {
			new File("plugins/ExpMiner/").mkdir();
			try {
				yml.createNewFile();
			} catch (IOException ex) {
				log.warning("[ExpMiner] Cannot create file " + yml.getPath());
			}

			try {
				// Append mode on the freshly created, empty file, so the text becomes the whole
				// file.
				BufferedWriter out = new BufferedWriter(new FileWriter(yml,
						true));
				String chaine = "#Fichier de configuration ExpMiner\n";
				chaine += "#Version 1.2 - Corvin\n";
				chaine += "world: world,\n";
				chaine += "diamond: true\n";
				chaine += "diamondMsg: viens de trouver <nb> diamants !\n";
				chaine += "Permission: false\n";
				chaine += "dirtNum: 0\n";
				chaine += "dirtExp: 0\n";
				chaine += "stoneNum: 10\n";
				chaine += "stoneExp: 2\n";
				chaine += "coalNum: 5\n";
				chaine += "coalExp: 2\n";
				chaine += "redstoneNum: 4\n";
				chaine += "redstoneExp: 2\n";
				chaine += "ironNum: 3\n";
				chaine += "ironExp: 3\n";
				chaine += "goldNum: 2\n";
				chaine += "goldExp: 3\n";
				chaine += "lapisNum: 2\n";
				chaine += "lapisExp: 3\n";
				chaine += "diamondNum: 1\n";
				chaine += "diamantExp: 5\n";

				out.write(chaine);
				out.newLine();
				out.close();
			}

			catch (Exception e) {
				log.warning("ExpMiner Cannot write config file: "
						+ e.getLocalizedMessage());
			}
		}
	}

	public static void loadConfiguration() {
		// Fresh zeroed arrays, so any pair the file does not reach stays 0.
		block = new int[8];
		gain = new int[8];
		BufferedReader br = null;

		try {
			InputStream ips = new FileInputStream(
					"plugins/ExpMiner/config.yml");
			InputStreamReader ipsr = new InputStreamReader(ips);
			br = new BufferedReader(ipsr);
			// première ligne : titre du fichier, ignorée
			br.readLine();
			String ligne;

			// The whole comment line, with its "#", is kept as the version tag.
			if ((ligne = br.readLine()) != null)
				version = ligne.trim();
			if ((ligne = br.readLine()) != null) {
				// Example: "world: world," splits into ["world"] because String.split drops
				// trailing empty strings. "world: a, b" gives "a" and " b", which are trimmed at
				// comparison.
				world = ligne.split(":")[1].trim().split(",");
			}
			if ((ligne = br.readLine()) != null) {
				diamond = ligne.split(":")[1].trim();
			}
			if ((ligne = br.readLine()) != null) {
				// A limit of 2 keeps any colons that appear inside the message.
				diamondMsg = ligne.split(":", 2)[1].trim();
			}

			int cpt;
			// A 1.0 file has no Permission line and no dirt pair, so its first pair is read into
			// index 1 (stone).
			if (!version.equals("#Version 1.0 - Corvin")) {
				if ((ligne = br.readLine()) != null) {
					// Boolean(String) is true only for "true", ignoring case. Anything else gives
					// false.
					perm = new Boolean(ligne.split(":")[1].trim());
				}
				cpt = 0;
			} else
				cpt = 1;
			// Each pass reads a Num line into block[cpt] and the following Exp line into
			// gain[cpt]. Example: "stoneNum: 10" then "stoneExp: 2" gives block[1]=10 and
			// gain[1]=2.
			while ((ligne = br.readLine()) != null && cpt < 8) {
				block[cpt] = Integer.parseInt(ligne.split(":")[1].trim());
				if ((ligne = br.readLine()) != null)
					gain[cpt] = Integer.parseInt(ligne.split(":")[1].trim());
				cpt++;
			}
			// The file is closed first, so that the upgrade below can delete and rewrite it.
			br.close();
			// The rewritten file carries the 1.2 tag, so the nested load takes the else branch and
			// the recursion stops after one level.
			if (version.equals("#Version 1.0 - Corvin")) {
				majDefaultConfig();
				loadConfiguration();
				log.info("ExpMiner configuration mis à jour");
			} else {
				log.info("ExpMiner configuration chargé");
			}
		} catch (Exception e) {
			// Any read or parse failure, such as a line without ":", lands here. Values read
			// before it are kept and the rest stay at their defaults.
			log.warning(e.toString());
			try {
				if (br != null)
					br.close();
			} catch (IOException ex) {
				log.warning(ex.toString());
			}
		}
	}

	/**
	 * Deletes config.yml and writes it again in the 1.2 layout, carrying over the values just
	 * loaded from the 1.0 file. Permission is set to false and dirt to 0.
	 */
	protected static void majDefaultConfig() {
		File yml = new File("plugins/ExpMiner/config.yml");
		yml.delete();
		if (!yml.exists()) {
			new File("plugins/ExpMiner/").mkdir();
			try {
				yml.createNewFile();
			} catch (IOException ex) {
				log.warning("[ExpMiner] Cannot create file " + yml.getPath());
			}

			try {
				BufferedWriter out = new BufferedWriter(new FileWriter(yml,
						true));
				String chaine = "#Fichier de configuration ExpMiner\n";
				chaine += "#Version 1.2 - Corvin\n";
				chaine += "world: ";
				// Each world is followed by a comma. The trailing one is dropped again on reload
				// by split.
				for (int i = 0; i < world.length; i++) {
					chaine += world[i] + ",";
				}
				chaine += "\n";
				chaine += "diamond: " + diamond + "\n";
				chaine += "diamondMsg: " + diamondMsg + "\n";
				chaine += "Permission: false\n";
				chaine += "dirtNum: 0\n";
				chaine += "dirtExp: 0\n";
				chaine += "stoneNum: " + block[1] + "\n";
				chaine += "stoneExp: " + gain[1] + "\n";
				chaine += "coalNum: " + block[2] + "\n";
				chaine += "coalExp: " + gain[2] + "\n";
				chaine += "redstoneNum: " + block[3] + "\n";
				chaine += "redstoneExp: " + gain[3] + "\n";
				chaine += "ironNum: " + block[4] + "\n";
				chaine += "ironExp: " + gain[4] + "\n";
				chaine += "goldNum: " + block[5] + "\n";
				chaine += "goldExp: " + gain[5] + "\n";
				chaine += "lapisNum: " + block[6] + "\n";
				chaine += "lapisExp: " + gain[6] + "\n";
				chaine += "diamondNum: " + block[7] + "\n";
				chaine += "diamantExp: " + gain[7] + "\n";

				out.write(chaine);
				out.newLine();
				out.close();
			}

			catch (Exception e) {
				log.warning("ExpMiner Cannot write config file: "
						+ e.getLocalizedMessage());
			}
		}
	}
}
