/*
 * Fills the database with sample drawing lots and their items through the two SQL DAOs. Each
 * public method opens both DAOs and saves one DrawingLots per source entry. It then uses the id
 * returned by that save to attach the first few entries of the names array as DrawingLotsItem
 * rows, and closes both DAOs once the loop ends normally. insertDrawingLots takes its lists from
 * the built-in sports array, capped by the caller's size. insertMock takes names and descriptions
 * from string-array resources. The two DAO fields are shared by both methods and replaced at the
 * start of each call.
 */
package com.norvino.randomizer.test;

import android.content.Context;
import android.util.Log;

import com.norvino.randomizer.R;
import com.norvino.randomizer.dao.impl.DrawingLotsDAOSQL;
import com.norvino.randomizer.dao.impl.DrawingLotsItemDAOSQL;
import com.norvino.randomizer.entity.DrawingLots;
import com.norvino.randomizer.entity.DrawingLotsItem;

public class TestDatabase {

	/**
	 * Reassigned and opened by every public method and closed at its end, so a call always works
	 * on freshly created DAOs rather than ones left over from an earlier call.
	 */
	private DrawingLotsDAOSQL drawingLotsDAOSQL;
	private DrawingLotsItemDAOSQL drawingLotsItemDAOSQL;

	/**
	 * Source of list names for insertDrawingLots, used in array order from index 0. Some entries
	 * repeat, such as "Curling" and "Polo", and the loop saves each occurrence as a separate list.
	 */
	private final String[] sports = new String[] { "Marche", "Marathon",
			"Beach Soccer", "Bouzkachi", "Calcio florentin", "Camogie",
			"Cricket", "Crosse", "Crosse ancienne",
			"Liste qui recence tous les sports nationaux et internationaux de la planète",
			"Curling", "Dodgeball", "Flag football", "Floorball",
			"Foot à 5", "Football (ou soccer)", "Football américain",
			"Football australien", "Football canadien", "Football en salle",
			"Football gaélique", "Jorkyball", "Handball", "Hockey en salle",
			"Hockey subaquatique", "Hockey sur gazon", "Hockey sur glace",
			"Horse-ball", "Hurling", "Kinball", "Korfbal", "Longue paume",
			"Moto-ball", "Netball", "Paintball", "Pelota P'urhépecha",
			"Pelote basque", "Pesäpallo", "Polo", "Ringuette", "Rink-hockey",
			"Roller derby", "Roller in line hockey", "Rounders",
			"Rugby à sept", "Rugby à XV", "Rugby à XIII", "Sepak Takraw",
			"Shinty", "Slamball", "Softball", "Stoolball", "Street-hockey",
			"Tchoukball", "Touch rugby", "Town ball", "Ultimate",
			"Unihockey (Floorball)", "Vigoro", "Volley-ball", "Volata",
			"Water polo", "Acrosport", "Cheerleading", "Gymnastique aérobique",
			"Gymnastique artistique", "Gymnastique rythmique", "Majorette",
			"Trampoline", "Twirling bâton", "Triathlon", "Duathlon",
			"Aquathlon", "Pentathlon moderne", "Unifight", "WEC", "Karting",
			"NASCAR", "DTM", "WRC (Rallye)", "Formule 1", "Course de côte",
			"Rallye-raid", "WTCC", "Indy Racing League", "Fol'Car",
			"Autocross", "Rallycross", "Endurance moto", "Enduro",
			"Freestyle motocross", "Motocross", "Supermotard", "Trial",
			"Speedway", "Stunt", "Supercross", "Vitesse moto", "Moto-ball",
			"Motonautisme", "Motoneige", "Badminton", "Jeu de paume", "Padel",
			"Peloc", "Pelote basque", "Racketlon", "Racquetball",
			"Speed Badminton", "Speed-ball", "Squash", "Tennis",
			"Tennis de table", "Agility", "Cani-cross", "Corrida",
			"Courses de lévriers", "Course de chameaux", "Course de chars",
			"Course de traîneaux", "Rodéo", "Amazone", "Attelage",
			"Attelage de tradition", "Concours complet", "Doma Vaquera",
			"Dressage", "Endurance", "Équitation Camargue", "Équitation islandaise",
			"Équitation Western", "Horse-ball", "Hunter", "Oulak", "Polo",
			"Polocrosse", "Pony games", "Rodéo chilien", "Saut d'obstacles",
			"Ski joëring", "TREC", "Voltige en Cercle", "Barres",
			"Calcio florentin", "Course de chars", "Harpastum", "Jeu de mail",
			"Longue paume", "Pancrace", "Pentathlon antique", "Pugilat",
			"Soule", "Town ball", "Volata", "BMX", "Cyclisme artistique",
			"Cyclisme sur piste", "Cyclisme sur route", "Cyclo-cross",
			"Vélo tout terrain", "Aïkido", "Bando et Banshay", "Capoeira",
			"Hapkido", "Ju-jitsu (jujutsu)", "Jiu-jitsu brésilien", "Judo",
			"Kalarippayatt", "Karaté", "Kendo", "Kobudo", "Krabi krabong",
			"Muay-boran", "Ninjutsu", "Sumo", "Taekwondo", "Tai-chi-chuan",
			"Unifight", "Viet vo dao", "Wushu (Kung Fu)",
			"Boxe américaine (Full-contact)", "Boxe anglaise",
			"Boxe birmane (Lethwei)", "Boxe française (Savate)",
			"Boxe thaïlandaise", "Kick-boxing américain",
			"Kick-boxing japonais (K1)", "Escrime", "Brancaille", "Catch",
			"Grappling", "Gouren (Lutte bretonne)", "Lutte gréco-romaine",
			"Lutte libre", "Lutte sénégalaise", "Lutte mongole", "Lutte turque",
			"Naban (Lutte birmane)", "Ssirum", "Sambo", "Bandy", "Bobsleigh",
			"Curling", "Hockey sur glace", "Luge", "Danse sur glace",
			"Patinage artistique", "Patinage de vitesse", "Patinage extreme",
			"Ringuette", "Short-track", "Skeleton", "Bodybuilding", "Fitness",
			"Force basque", "Haltérophilie", "Highland Games", "Powerlifting",
			"Tir à la corde", "Alpinisme", "Canyonisme",
			"Course d'orientation", "Décalade", "Escalade sportive",
			"Grimpe d'arbres", "Pêche sportive", "Raid nature",
			"Randonnée pédestre", "Spéléologie", "Ultra-trail", "Aéromodélisme",
			"Aérostation", "Base jump", "Cerf-volant", "Deltaplane",
			"Parachutisme", "Parapente", "ULM", "Vol libre",
			"Vol à voile", "Voltige aérienne", "Vol moteur",
			"billard américain", "billard anglais", "billard français",
			"Snooker", "Boule bretonne", "Boulingrin", "Boomerang", "Bowling",
			"Croquet", "Curling", "Eisstock", "Fléchettes", "Golf", "Jukskei",
			"Paintball", "Jeux de palets", "Pétanque", "Boule de fort",
			"Quilles de neuf", "Sarbacane (tir)", "Sarbacana",
			"Sport boule (boule lyonnaise)", "Tir", "Tir à l'arc", "Apnée",
			"Aviron", "Barque de Sauvetage", "Bateau-dragon", "Canoë-kayak",
			"Canyonisme", "Char à voile", "Chasse sous-marine", "Dragon Boat",
			"Hockey subaquatique", "Motomarine", "Joutes nautiques",
			"Kayak-polo", "Kitesurf", "Nage avec palmes", "Motonautisme",
			"Natation", "Natation synchronisée", "Pêche sportive",
			"Planche à voile", "Plongée sous-marine", "Plongeon", "Rafting",
			"Rugby subaquatique", "Ski nautique", "Surf", "Voile", "Water polo",
			"Wakeboard", "Biathlon", "Combiné nordique", "Saut à ski",
			"Snowboard", "Ski alpin", "Ski alpinisme", "Ski acrobatique",
			"Ski freestyle", "Ski de fond", "Ski de vitesse", "Ski extrême",
			"Ski télémark", "Bodyboard", "Freebord", "Kayak Surf", "Kiteski",
			"Kitesnow", "Kitesurf", "Mountainboard", "Roller", "Skateboard",
			"Snowboard", "Streetboard", "Surf", "Voile sur glace", "Longskate",
			"Speedcubing", "Échecs", "Poker", "Footbag", "Danse sportive" };

	/**
	 * Item names shared by both methods, always consumed as a prefix from index 0. insertMock
	 * needs at least 30 entries here, which this array has, since it may read up to index 29.
	 */
	private final String[] names = new String[] { "Adama", "Adélaïde",
			"Adélaïs", "Adélard", "Adèle", "Adelice", "Adélie", "Adelin",
			"Adelind", "Gab", "Gabe", "Gabi", "Gabin", "Gabriel", "Gabriello",
			"Gabryel", "Gaby", "Gad", "Gadiel", "Gaël", "Gaétan", "Gaetano",
			"Gall", "Galvane", "Gamal", "Gamaliel", "Gamiel", "Ganael",
			"Ganesh", "Gang", "Ganix", "Garabed", "Garbis", "Garen", "Garret",
			"Garry", "Gary", "Gascalon", "Gaspar", "Gaspard", "Gasparin",
			"Gasper", "Gaston", "Gatian", "Gatien", "Gaulthier", "Gaultier",
			"Gauthier", "Gautier", "Gauvain", "Gauvin", "Gavan", "Gaven",
			"Gavin", "Gawen", "Gaylor", "Gaylord", "Gédéon", "Généreux",
			"Genès", "Adeline", "Adelphe", "Adelphine", "Adeltrude", "Adémar",
			"Adénora", "Adine", "Adolphe", "Adon", "Adonis", "Adria", "Adrian",
			"Adriana", "Adriano", "Adrien", "Adrienne", "Adriette", "Adula",
			"Aël", "Aëla", "Aélia", "Aëlig", "Aëlis", "Aelith", "Aëlred",
			"Aénor", "Afra", "Agapé", "Agapet", "Xabat", "Xabi", "Xan",
			"Xander", "Xandres", "Xanio", "Xantha", "Xanthéas", "Feliciana",
			"Felicidad", "Felipa", "Fernanda", "Filomena", "Fortunata",
			"Francisca", "Genoveva", "Gertrudis", "Gisela", "Gloria", "Gracia",
			"Graciela", "Guadalupe", "Guiomar", "Xanthie", "Xarles", "Xaver",
			"Xavier", "Ximon", "Xuan",
			"Huge name mockup to test bla bla bla bla bla bla bla bla bla bla bla bla bla bla" };

	/**
	 * Saves min(size, sports.length) lists. For example, size 10 stores the first ten sports. A
	 * size of zero or less skips the loop, but both DAOs are still opened and closed.
	 */
	public final void insertDrawingLots(Context pContext, int size) {
		drawingLotsDAOSQL = new DrawingLotsDAOSQL(pContext);
		drawingLotsDAOSQL.open();

		// The item DAO must be open before the loop, because items are saved right after their
		// parent list.
		drawingLotsItemDAOSQL = new DrawingLotsItemDAOSQL(pContext);
		drawingLotsItemDAOSQL.open();

		int length = sports.length;
		// Caps the list count at the array length so that sports[i] stays in range when size is
		// larger than the array.
		if (size < length) {
			length = size;
		}

		int nameLength = names.length;

		for (int i = 0; i < length; i++) {
			DrawingLots dl = new DrawingLots();
			dl.setName(sports[i]);
			dl.setDescription("The players of " + sports[i]);

			// The list must be saved first because the id it returns becomes the foreign key set
			// on every item in the inner loop.
			int id = drawingLotsDAOSQL.save(dl);

			// Random item count between 0 and nameLength inclusive
			int r = (int) (Math.random() * (nameLength + 1));

			// Each list receives the first r names in order, so lists share the same leading names
			// and differ only in how many they get. Because r never exceeds nameLength, names[it]
			// stays in bounds.
			for (int it = 0; it < r; it++) {
				DrawingLotsItem dli = new DrawingLotsItem();
				dli.setName(names[it]);

				dli.setDrawingLotsId(id);
				drawingLotsItemDAOSQL.save(dli);

			}

			// Logs progress as current/total. For example, the third of ten lists logs "3/10".
			Log.d("List inserted", (i + 1) + "/" + length);
		}

		// These closes only run when the loop finishes without an exception, since there is no
		// finally block.
		drawingLotsDAOSQL.close();
		drawingLotsItemDAOSQL.close();
	}

	/**
	 * Builds one list per entry of the mockup_drawing_lots_name resource array. The description
	 * array is indexed with the same i, so it must be at least as long as the name array, or an
	 * ArrayIndexOutOfBoundsException is thrown partway through after earlier lists were already
	 * saved.
	 */
	public final void insertMock(Context pContext) {
		String[] mockName = pContext.getResources().getStringArray(
				R.array.mockup_drawing_lots_name);
		String[] mockDescription = pContext.getResources().getStringArray(
				R.array.mockup_drawing_lots_description);

		// Opens both DAOs the same way insertDrawingLots does, overwriting whatever the fields
		// held before.
		drawingLotsDAOSQL = new DrawingLotsDAOSQL(pContext);
		drawingLotsDAOSQL.open();

		drawingLotsItemDAOSQL = new DrawingLotsItemDAOSQL(pContext);
		drawingLotsItemDAOSQL.open();

		// The name resource alone sets the loop count. Extra description entries beyond it are
		// ignored.
		int length = mockName.length;

		for (int i = 0; i < length; i++) {
			DrawingLots dl = new DrawingLots();
			dl.setName(mockName[i]);
			dl.setDescription(mockDescription[i]);

			// As in insertDrawingLots, the returned id links the following items to this list.
			int id = drawingLotsDAOSQL.save(dl);

			// Random item count between 0 and 30 inclusive
			int r = (int) (Math.random() * 31.0);

			// r lies in 0..30. For example, Math.random() = 0.999 gives 30.969, which truncates to
			// 30 items, while 0.02 gives 0.62, which truncates to 0 items, so a list can be saved
			// empty.
			for (int it = 0; it < r; it++) {
				DrawingLotsItem dli = new DrawingLotsItem();
				dli.setName(names[it]);

				dli.setDrawingLotsId(id);
				drawingLotsItemDAOSQL.save(dli);

			}

		}

		// Closes both DAOs after all mock lists are written, which releases them for the next call
		// that reopens them.
		drawingLotsDAOSQL.close();
		drawingLotsItemDAOSQL.close();
	}

}
