package de.allator.ticketreader;

import android.content.Context;
import android.content.res.Resources;
import android.util.Log;

import de.allator.ticketreader.db.SignedRecord;
import de.allator.ticketreader.reader.CsvReader;
import de.allator.ticketreader.tools.CertificateUtils;
import de.allator.ticketreader.tools.XmlKeyParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Katalog, der alle ticketspezifischen Informationen enthält (Berechtigungen,
 * Produkte, Unternehmen und Zertifikate)
 */
public abstract class TicketCatalog {

	// Verkehrsunternehmen und Verbünde nach Code
	protected Map operators = new HashMap(8);
	// Berechtigungen sind abhängig vom Ticket-Typ (CC = Schlüssel) und zusätzlich
	// kann der Ticket-Typ mit dem Wert 3000, der übergreifend alle
	// Berechtigungen enthält, verwendet werden.
	protected Map permissions = new HashMap(16);
	protected Map products = new HashMap(8);
	protected Map ticketTypes = new HashMap(8);
	protected Map certificates = new HashMap(8);
	// Applikationen nach ID
	protected Map applications = new HashMap();
	
	/**
	 * Wurzelzertifikat
	 */
	protected CertificateUtils.CvCertificate caRoot;

	/**
	 * X.509-Wurzelzertifikat der VDV-CA
	 */
	protected Certificate caCertificate;

	// Standardberechtigungen
	private static final Integer defaultAuthority = 3000;

	public static boolean isCode6423(int ticketCode) {
		return (ticketCode == 6423);
	}

	public static boolean isCode6060(int ticketCode) {
		return (ticketCode == 6060);
	}

	public static boolean isCode6234(int ticketCode) {
		return (ticketCode == 6313 || ticketCode == 6234 || ticketCode == 6235);
	}

	public static boolean isCode70(int ticketCode) {
		return (ticketCode == 70 || ticketCode == 72 || ticketCode == 151 || ticketCode == 77 || ticketCode == 102
				|| ticketCode == 6072);
	}

	public static boolean isKnownCode(int code) {
		return (isCode70(code) || isCode6072(code) || isCode6060(code) || isCode36(code) || isCode6262(code)
				|| isCode6058(code) || isCode6212(code) || isCode6478(code) || isCode6100(code) || isCode35(code));
	}

	public TicketCatalog(Resources resources) {
		this.resources = resources;
	}

	/**
	 * Ressourcen zum Lesen der Daten aus /raw
	 */
	protected final Resources resources;

	/**
	 * Ergänzt die Berechtigungen zu einem Schlüssel, vorhandene Einträge bleiben
	 * dabei erhalten.
	 * 
	 * @param key   Schlüssel
	 * @param value Wert
	 */
	private void mergePermissions(Integer key, Map value) {
		// The first value stored for a permission code wins, so the order of merges in loadCatalog
		// decides duplicates. When the key has no map yet, a copy of the given map is stored, so
		// later merges under that key leave the given map unchanged.
		Map oldMap = (Map) permissions.get(key);
		if (oldMap == null)
			permissions.put(key, new HashMap(value));
		else
			for (Map.Entry record : (Set<Map.Entry>) value.entrySet()) {
				if (!oldMap.containsKey(record.getKey()))
					oldMap.put(record.getKey(), record.getValue());
			}
	}

	/**
	 * Liest alle Bytes aus einem Stream ein
	 *
	 * @param input Input-Stream
	 * @return alle Bytes als byte[]
	 */
	private byte[] readAllBytes(InputStream input) throws IOException {
		final var buffer = new ByteArrayOutputStream();
		int b;
		// Reads one byte at a time until -1. An empty stream gives an empty array.
		do {
			b = input.read();
			if (b != -1)
				buffer.write(b);
		} while (b != -1);
		return buffer.toByteArray();
	}

	/**
	 * Hilfsmethode zur Prüfung des Ticketcodes
	 * 
	 * @param code Ticketcode
	 * @return true, wenn der Code 6072 ist
	 */
	public static boolean isCode6072(int code) {
		return (code == 6072);
	}

	/**
	 * Hilfsmethode zur Prüfung des Ticketcodes
	 * 
	 * @param code Ticketcode
	 * @return true, wenn der Code 6478 ist
	 */
	public static boolean isCode6478(int code) {
		return (code == 6478);
	}

	/**
	 * Hilfsmethode zur Prüfung des Ticketcodes
	 * 
	 * @param code Ticketcode
	 * @return true, wenn der Code 6262 oder 6263 ist
	 */
	public static boolean isCode6262(int code) {
		return (code == 6262 || code == 6263);
	}

	/**
	 * Hilfsmethode zur Prüfung des Ticketcodes
	 * 
	 * @param code Ticketcode
	 * @return true, wenn der Code 6058, 6097, 6128, 6260, 6261 oder 6313 ist
	 */
	public static boolean isCode6058(int code) {
		return (code == 6058 || code == 6097 || code == 6128 || code == 6260 || code == 6261 || code == 6313);
	}

	/**
	 * Hilfsmethode zur Prüfung des Ticketcodes
	 * 
	 * @param code Ticketcode
	 * @return true, wenn der Code 35 ist
	 */
	public static boolean isCode35(int code) {
		return (code == 35);
	}

	/**
	 * Hilfsmethode zur Prüfung des Ticketcodes
	 * 
	 * @param code Ticketcode
	 * @return true, wenn der Code Tarifzonen von-bis einer Relation trägt (6262 oder 6058),
	 *         deren Tarifgebiete unter 6262 nachgeschlagen werden
	 */
	public static boolean isFromToZoneCode(int code) {
		return (isCode6262(code) || isCode6058(code));
	}

	/**
	 * Hilfsmethode zur Prüfung des Ticketcodes
	 * 
	 * @param code Ticketcode
	 * @return true, wenn der Code 6003 ist
	 */
	public static boolean isCode6003(int code) {
		return (code == 6003);
	}

	/**
	 * Hilfsmethode zur Prüfung des Ticketcodes
	 * 
	 * @param code Ticketcode
	 * @return true, wenn der Code 6292 ist
	 */
	public static boolean isCode6292(int code) {
		return (code == 6292);
	}

	/**
	 * Hilfsmethode zur Prüfung des Ticketcodes
	 * 
	 * @param code Ticketcode
	 * @return true, wenn der Code 6212 ist
	 */
	public static boolean isCode6212(int code) {
		return (code == 6212);
	}

	/**
	 * Hilfsmethode zur Prüfung des Ticketcodes
	 * 
	 * @param code Ticketcode
	 * @return true, wenn der Code 36 ist
	 */
	public static boolean isCode36(int code) {
		return (code == 36);
	}

	/**
	 * Hilfsmethode zur Prüfung des Ticketcodes
	 * 
	 * @param code Ticketcode
	 * @return true, wenn der Code 6310 ist
	 */
	public static boolean isCode6310(int code) {
		return (code == 6310);
	}

	/**
	 * Hilfsmethode zur Prüfung des Ticketcodes
	 * 
	 * @param code Ticketcode
	 * @return true, wenn der Code 6098 ist
	 */
	public static boolean isCode6098(int code) {
		return (code == 6098);
	}

	/**
	 * Hilfsmethode zur Prüfung des Ticketcodes
	 * 
	 * @param code Ticketcode
	 * @return true, wenn der Code 6100 ist
	 */
	public static boolean isCode6100(int code) {
		return (code == 6100);
	}

	/**
	 * Hilfsmethode zur Prüfung des Ticketcodes
	 * 
	 * @param code Ticketcode
	 * @return true, wenn der Code 77 ist
	 */
	public static boolean isCode77(int code) {
		return (code == 77);
	}

	/**
	 * Hilfsmethode zur Prüfung des Ticketcodes
	 * 
	 * @param code Ticketcode
	 * @return true, wenn der Code 6074 ist
	 */
	public static boolean isCode6074(int code) {
		return (code == 6074);
	}

	/**
	 * Hilfsmethode zur Prüfung des Ticketcodes
	 * 
	 * @param code Ticketcode
	 * @return true, wenn der Code 6295 oder 32845 ist
	 */
	public static boolean isCode6295(int code) {
		return (code == 32845 || code == 6295);
	}


	/**
	 * Hilfsmethode zur Prüfung des Ticketcodes
	 * 
	 * @param code Ticketcode
	 * @return true, wenn der Code 6096 ist
	 */
	public static boolean isCode6096(int code) {
		return (code == 6096);
	}

	/**
	 * Lädt die notwendigen Schlüssel für die Prüfung der Ticket-Signaturen.
	 * 
	 * @param context Kontext
	 * @return Map aller Zertifikate
	 */
	public synchronized Map loadCertificates(Context context) throws IOException {
		try {
			caRoot = CertificateUtils.parseCertificateChain(CertificateUtils.readAsset(context, "ca_root.cv"));
	
			CertificateUtils.CvCertificate cert = CertificateUtils.recoverCertificate(5902, caRoot,
					CertificateUtils.readAsset(context, "ca_west_iso9796.cv"));
			// Entries are added one by one. A failure in a later step leaves the earlier ones in
			// the map.
			certificates.put("4445564456110416", cert);
			cert = CertificateUtils.recoverCertificate(5000, caRoot,
					CertificateUtils.readAsset(context, "ca_brd_iso9796.cv"));
			certificates.put("4445564456110816", cert);
			cert = CertificateUtils.recoverCertificate(5901, caRoot,
					CertificateUtils.readAsset(context, "ca_nordost_iso9796.cv"));
			certificates.put("4445564456110216", cert);
			cert = CertificateUtils.recoverCertificate(5903, caRoot,
					CertificateUtils.readAsset(context, "ca_sued_iso9796.cv"));
			certificates.put("4445564456110616", cert);
			// Only the test certificate may fail; that is only logged and the remaining
			// certificates still load.
			try {
				CertificateUtils.CvCertificate testCert = CertificateUtils.recoverCertificate(5902, CertificateUtils.parseCertificateChain(CertificateUtils.readAsset(context, "ca_root_test.cv")),
						CertificateUtils.readAsset(context, "4445564456150416.cv"));
				certificates.put("4445564456150416", testCert);
			} catch (Exception e) {
				Log.w("TicketReader", "Loading of Test Certificate failed");
			}

			// Instantiate a CertificateFactory with the expected X.509 encoding
			CertificateFactory cf = CertificateFactory.getInstance("X.509", "SC");
			// load the X.509 certificate
			try (var is = context.getAssets().open("vdv-root-ca-2021.cer")) {
				caCertificate = cf.generateCertificate(is);
			}

			certificates.put("4445564456110221",
					CertificateUtils.recoverCertificate(5901, caRoot, CertificateUtils.readAsset(context, "4445564456110221.cv")));
			certificates.put("4445564456110421",
					CertificateUtils.recoverCertificate(5902, caRoot, CertificateUtils.readAsset(context, "4445564456110421.cv")));
			certificates.put("4445564456110621",
					CertificateUtils.recoverCertificate(5903, caRoot, CertificateUtils.readAsset(context, "4445564456110621.cv")));
			certificates.put("4445564456110821",
					CertificateUtils.recoverCertificate(5000, caRoot, CertificateUtils.readAsset(context, "4445564456110821.cv")));

			return certificates;
		} catch (IOException exp) {
			CrashReporter.recordCrash(exp);
			throw exp;
		} catch (Exception exp) {			
			CrashReporter.recordCrash(exp);
			throw new IOException("Error loading certificate", exp);
		}
	}

	/**
	 * Lädt Unternehmen, Berechtigungen, Produkte und Ticket-Typen aus den
	 * Ressourcen.
	 *
	 * @param context Kontext
	 */
	public synchronized void loadCatalog(Context context) {
		// operators and ticketTypes are replaced on each call. products and permissions
		// accumulate, and merging never overwrites, so entries from an earlier load stay as they
		// were.
		operators = readOperators(R.raw.operators_vdv);
		// On duplicate codes, the second resource overwrites the first.
		operators.putAll(readOperators(R.raw.operators_extra));
		// Defaults under 3000 are the fallback for getPermission and isDefaultPermission, so they
		// must exist before any lookup.
		mergePermissions(defaultAuthority, readPermissions(R.raw.permissions_default));
		final Map typesFor6212 = readPermissions(R.raw.permissions_6212);
		// gemeinsame Berechtigungen mehrerer Ticket-Typen
		final Map sharedTypes = readPermissions(R.raw.permissions_shared);
		mergePermissions(35, readPermissions(R.raw.permissions_35));
		mergePermissions(5900, readPermissions(R.raw.permissions_default));
		mergePermissions(6150, readPermissions(R.raw.permissions_6150));
		// 6212 gets a copy of sharedTypes, so typesFor6212's entries stay out of the later merges
		// of sharedTypes (70, 102, 6072, 72, 77).
		mergePermissions(6212, sharedTypes);
		mergePermissions(6212, typesFor6212);
		mergePermissions(6096, readPermissions(R.raw.permissions_6096));
		mergePermissions(6060, readPermissions(R.raw.permissions_6060));
		mergePermissions(6100, readPermissions(R.raw.permissions_6100));
		mergePermissions(6055, readPermissions(R.raw.permissions_6055));
		mergePermissions(70, readPermissions(R.raw.permissions_70));
		// The type-specific list was merged first, so its names win over sharedTypes on equal
		// codes.
		mergePermissions(70, sharedTypes);
		mergePermissions(102, readPermissions(R.raw.permissions_102));
		mergePermissions(102, sharedTypes);
		mergePermissions(6423, readPermissions(R.raw.permissions_6423));
		mergePermissions(6072, readPermissions(R.raw.permissions_6072));
		mergePermissions(6072, sharedTypes);
		mergePermissions(72, readPermissions(R.raw.permissions_6212));
		mergePermissions(72, sharedTypes);
		mergePermissions(77, readPermissions(R.raw.permissions_6212));
		mergePermissions(77, sharedTypes);
		mergePermissions(6234, readPermissions(R.raw.permissions_6234));
		mergePermissions(6335, readPermissions(R.raw.permissions_6335));
		mergePermissions(36, readPermissions(R.raw.permissions_6335));
		mergePermissions(6292, readPermissions(R.raw.permissions_6292));
		mergePermissions(6302, readPermissions(R.raw.permissions_6292));
		mergePermissions(6310, readPermissions(R.raw.permissions_6310));
		mergePermissions(6395, readPermissions(R.raw.permissions_6395));
		mergePermissions(6074, readPermissions(R.raw.permissions_6074));
		mergePermissions(6609, readPermissions(R.raw.permissions_6609));
		mergePermissions(6496, readPermissions(R.raw.permissions_6496));
		mergePermissions(6263, readPermissions(R.raw.products_6262));
		products.putAll(readPermissions(R.raw.products_6262));
		// Ticket types are read with the operator layout, so each entry is an Operator, which
		// getTicketType relies on.
		ticketTypes = readOperators(R.raw.ticket_types);
	}

	/**
	 * Lädt für ein Kartenobjekt den sicherheitsrelevanten Anteil der Gesamtdaten.
	 * @param prefix das Profil, das geladen werden soll
	 * @param appNr die Applikation, die genutzt werden soll
	 * @param fileName das Applikationsfile, das genutzt werden soll
	 *
	 * @return geladene Applikation oder null
	 */
	public SignedRecord loadCardApplication(String prefix, String appNr, String fileName) {
		SignedRecord appdata = null;
		try {
			// A missing asset gives null input and so a null result. Any Exception is recorded and
			// also yields null. Errors are rethrown after closing.
			final InputStream input = TicketCatalog.class.getResourceAsStream("/assets/certs/" + fileName);
			if (input != null) {
				try {
					appdata = CertificateUtils.buildKeyInfo(prefix, appNr, readAllBytes(input));
				} catch (Throwable t) {
					// Closes the stream on failure too. A close error is attached as suppressed to
					// the original throwable.
					try {
						input.close();
					} catch (Throwable t2) {
						t.addSuppressed(t2);
					}
					throw t;
				}
				input.close();
			}
		} catch (Exception exp) {
			CrashReporter.recordCrash(exp);
			return null;
		}
		return appdata;
	}

	/**
	 * Liest eine Liste von Berechtigungen ein.
	 * 
	 * @param resource Ressource
	 * @return Map mit Berechtigungen
	 */
	protected Map readPermissions(int resource) {
		Log.d("TicketReader", "Lese Tickettypen");
		final Map result = new HashMap(1024);
		CsvReader reader = null;
		try {
			reader = new CsvReader(resources.openRawResource(resource));
			// A field that fails Integer.parseInt ends the loop through the catch. The entries
			// read so far are kept and returned. The result is never null.
			for (CsvReader.CsvRecord record : (java.util.List<CsvReader.CsvRecord>) reader.readRecords()) {
				final String key = record.getField(1);
				final String value = record.getField(0);
				// Rows with an empty key are skipped. Column 1 is the code and column 0 is the
				// text.
				if (key != null && key.length() > 0)
					result.put(Integer.parseInt(key), value);
			}
		} catch (Exception exp) {
			CrashReporter.recordCrash(exp);
		} finally {
			if (reader != null)
				reader.close();
		}
		return result;
	}

	/**
	 * Liest Operators von resource ein. Bei Schlüsseldopplungen gewinnt der im
	 * resource später stehende Eintrag.
	 * 
	 * @param resource Ressource
	 * @return Map mit Verkehrsunternehmen
	 */
	protected Map readOperators(int resource) {
		Log.d("TicketReader", "Lese Verkehrsunternehmen");
		final Map result = new HashMap(128);
		CsvReader reader = null;
		try {
			reader = new CsvReader(resources.openRawResource(resource));
			for (CsvReader.CsvRecord record : (java.util.List<CsvReader.CsvRecord>) reader.readRecords()) {
				final String deKey = record.getField(2);
				final String deName = record.getField(0);
				final String deAbkz = record.getField(1);
				final String deURL = record.getField(3);
				// Column 2 is the code, 0 the name, 1 the abbreviation, 3 the URL. A later row
				// with the same code replaces an earlier one.
				if (deKey != null && deKey.length() > 0)
					result.put(Integer.parseInt(deKey), new Operator(deName, deAbkz, deURL));
			}
		} catch (Exception exp) {
			CrashReporter.recordCrash(exp);
		} finally {
			if (reader != null)
				reader.close();
		}
		return result;
	}

	/**
	 * Liest einen XML-Datenbestand als Map ein.
	 * 
	 * @param resource Resource
	 * @return eingelesene Map, bei Fehlern leer
	 */
	public Map readXmlMap(int resource) {
		// The stream is closed in every case. On any failure the result is an immutable empty map.
		try (InputStream in = resources.openRawResource(resource)) {
			return new XmlKeyParser().parseKeys(in);
		} catch (Exception e) {
			CrashReporter.recordCrash(e);
			return Collections.emptyMap();
		}
	}

	public SignedRecord getApplication(String appAId) {
		return (SignedRecord) applications.get(appAId);
	}

	/**
	 * Formatiert einen Wert als String
	 * 
	 * @param code     Ticket-Code
	 * @param rawValue Ticket-Value
	 * @return String
	 */
	public String formatValue(int code, String rawValue) {
		if (rawValue == null || rawValue.equals(""))
			return "";
		if (isCode6074(code)) {
			// Index is the numeric value. Example: "3" gives "2+T". Negative, too large or
			// non-numeric values fall back to the raw string.
			String[] values = new String[] { "-", "1", "2", "2+T", "3", "3+T", "4", "4+T", "5", "5+T", "6", "6+T", "7", "7+T", "8",
					"8+T", "9", "9+T", "10", "10+T", "A", "B", "C", "D", "E", "F" };
			try {
				return values[Integer.parseInt(rawValue)];
			} catch (IndexOutOfBoundsException | NumberFormatException e) {
				// Ungültiger Wert, also Rohwert
				return rawValue;
			}
		} else if (isCode6295(code)) {
			// Wert als einzelnes Zeichen dekodieren
			byte[] rawString = new byte[1];
			// Only the low 8 bits are kept. Example: 300 becomes byte 44. Non-numeric input is not
			// caught here and throws NumberFormatException.
			rawString[0] = (byte) Integer.parseInt(rawValue);
			return TicketDataUtils.decodeCp437(rawString, 0, 1);
		} else {
			return rawValue;
		}
	}

	/**
	 * Formatiert eine Berechtigung als String
	 * 
	 * @param ccParent Parent des Ticket-Caches
	 * @param cc       Ticket-Code
	 * @param value    Ticket-Value
	 * @return String
	 */
	public String formatPermissionOrProduct(int ccParent, int cc, String value) {
		// Empty or non-numeric values are returned unchanged.
		if (!TicketDataUtils.isNumeric(value) || value.length() == 0)
			return value;
		else if (isCode6262(ccParent)) {
			return getProductName(Integer.valueOf(value));
		} else {
			return getPermission(cc, Integer.valueOf(value));
		}
	}

	public Operator getTicketType(int code) {
		Operator result = (Operator) ticketTypes.get(code);
		// Never returns null; unknown codes get a new placeholder Operator whose id is the code.
		return (result == null) ? (new Operator("Unbekannter Code (" + code + ")", Integer.toString(code), null)) : result;
	}

	public synchronized Map getCertificates() {
		// Returns the catalog's own map, so changes by callers affect later lookups.
		return certificates;
	}

	/**
	 * Liefert für einen Berechtigungscode 'cc' die entsprechenden Berechtigungen.
	 * Falls keine gefunden wird, wird 3000 verwendet.
	 * 
	 * @param cc        Code
	 * @param berCode   Berechtigung
	 * @return Name der Berechtigung
	 */
	public synchronized String getPermission(int cc, int berCode) {

		final Map permsCC = (Map) permissions.get(cc);
		// For the codes in isCode70, a berCode below 100000 is first looked up with 100000
		// added, then as given. Example: cc=72, berCode=42 tries 100042, then 42 in the map for
		// 72, then 42 in the defaults, and otherwise returns "Unbekannte Berechtigung (42, 72)". A
		// cc without its own map goes straight to the defaults.
		String rs = (permsCC != null) ? ((String) permsCC.get((!isCode70(cc) || berCode >= 100000) ? berCode : berCode + 100000)) : null;
		if (rs == null && permsCC != null)
			rs = (String) permsCC.get(berCode);
		// Wenn nicht gefunden, dann Standardberechtigungen
		if (rs == null) {
			// Requires loadCatalog to have run; until then no map exists under 3000 and this line
			// throws NullPointerException.
			rs = (String) ((Map) permissions.get(defaultAuthority)).get(berCode);
		}
		// Keine gefunden: Schlüssel mitteilen
		return (rs != null) ? rs : ("Unbekannte Berechtigung (" + berCode + ", " + cc + ")");
	}

	public synchronized String getProductName(int code) {
		String rs = (String) products.get(code);
		return rs != null ? rs : ("Unbekanntes Produkt (" + code + ")");
	}

	public synchronized Operator getOperator(int code) {
		Operator result = (Operator) operators.get(code);
		return (result != null) ? result : new Operator("Unbekanntes Unternehmen (" + code + ")", Integer.toString(code), null);
	}

	public synchronized Operator getAssociation(int code) {
		// Uses the same operators map as getOperator; only the placeholder text for unknown codes
		// differs.
		Operator result = (Operator) operators.get(code);
		return result != null ? result : new Operator("Unbekannter Verbund (" + code + ")", Integer.toString(code), null);
	}

	/**
	 * @param code Berechtigungscode
	 * @return true, wenn es sich um eine Standardberechtigung handelt
	 */
	public boolean isDefaultPermission(int code) {
		// Requires loadCatalog to have run, as in getPermission.
		return ((Map) permissions.get(defaultAuthority)).containsKey(code);
	}

	public static class TariffGroup {
		private String name;
		private String description;
		/**
		 * Returned directly by getEntries, so callers fill and read the same map.
		 */
		private final Map entries = new HashMap(8);

		public String getDescription() {
			return description;
		}

		public Map getEntries() {
			return entries;
		}

		public void setName(String name) {
			this.name = name;
		}

		public void setDescription(String description) {
			this.description = description;
		}

		@Override
		public String toString() {
			return name + "," + description + ":" + getEntries();
		}
	}

	public static class Operator {
		private String name;
		private String id;
		private String url;

		public Operator(String name, String id, String url) {
			this.name = name;
			this.id = id;
			this.url = url;
		}

		public String getUrl() {
			return url;
		}

		public String getId() {
			return id;
		}

		public String getName() {
			return name;
		}

		/**
		 * Liefert Schema und Host der URL eines Operators
		 *
		 * @return URL bis vor den ersten Pfad-Slash, sonst null
		 */
		public String getHost() {
			if (url == null)
				return null;
			int firstSlash = url.indexOf('/', 8);
			if (firstSlash > 0)
				return url.substring(0, firstSlash);
			else
				return null;
		}

		@Override
		public String toString() {
			return name != null ? name : "";
		}
	}
}
