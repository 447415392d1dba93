// Part of the stand-in for the school web service, which can't be had here.
package stub;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * In-memory tables loaded from <table>.tsv files: the first (non-comment) line holds
 * the column names, each further line a row. Lines that are empty or start with # are skipped.
 * Changes stay in memory for the run.
 */
public class Db {
    private final Map<String, List<Map<String, String>>> tables = new HashMap<>();

    /** Loads every .tsv file in the folder. */
    public Db(Path folder) throws IOException {
        if (!Files.isDirectory(folder)) return;
        try (DirectoryStream<Path> files = Files.newDirectoryStream(folder, "*.tsv")) {
            for (Path f : files) {
                String name = f.getFileName().toString();
                tables.put(name.substring(0, name.length() - 4), load(f));
            }
        }
    }

    private static List<Map<String, String>> load(Path f) throws IOException {
        List<Map<String, String>> rows = new ArrayList<>();
        String[] cols = null;
        for (String line : Files.readAllLines(f, StandardCharsets.UTF_8)) {
            if (line.trim().isEmpty() || line.startsWith("#")) continue;
            String[] cells = line.split("\t", -1);
            if (cols == null) {
                cols = cells;
                continue;
            }
            Map<String, String> row = new LinkedHashMap<>();
            for (int i = 0; i < cols.length; i++) {
                row.put(cols[i].trim(), i < cells.length ? cells[i] : "");
            }
            rows.add(row);
        }
        return rows;
    }

    /** The live list of rows (an empty list for an unknown table). */
    public synchronized List<Map<String, String>> all(String table) {
        return tables.computeIfAbsent(table, t -> new ArrayList<>());
    }

    /** Rows where each given column equals the given value. */
    public synchronized List<Map<String, String>> where(String table, String... columnValuePairs) {
        List<Map<String, String>> out = new ArrayList<>();
        for (Map<String, String> row : all(table)) {
            boolean match = true;
            for (int i = 0; i + 1 < columnValuePairs.length; i += 2) {
                if (!columnValuePairs[i + 1].equals(row.get(columnValuePairs[i]))) {
                    match = false;
                    break;
                }
            }
            if (match) out.add(row);
        }
        return out;
    }

    /** First row matching, or null. */
    public synchronized Map<String, String> one(String table, String... columnValuePairs) {
        List<Map<String, String>> rows = where(table, columnValuePairs);
        return rows.isEmpty() ? null : rows.get(0);
    }

    /** Adds a copy of the row; without an id it gets max numeric id + 1. Returns the stored row. */
    public synchronized Map<String, String> insert(String table, Map<String, String> row) {
        Map<String, String> copy = new LinkedHashMap<>(row);
        List<Map<String, String>> rows = all(table);
        if (copy.get("id") == null || copy.get("id").isEmpty()) {
            long max = 0;
            for (Map<String, String> r : rows) {
                try {
                    max = Math.max(max, Long.parseLong(r.get("id")));
                } catch (RuntimeException e) {
                    // not a number: ignore
                }
            }
            copy.put("id", String.valueOf(max + 1));
        }
        rows.add(copy);
        return copy;
    }
}
