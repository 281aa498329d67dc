package com.xk72.charles.tools;

import com.xk72.charles.export.Exporter;

/**
 * One choice of file format for the auto save tool: the exporter class, the name shown in the
 * settings and the extension that the configuration stores. Entries are equal when their
 * extensions are, so a freshly built entry selects the matching one in a list.
 */
final class ExporterEntry {
  private Class exporterClass;
  private String name;
  private String extension;

  ExporterEntry(Class exporterClass, String name, String extension) {
    this.exporterClass = exporterClass;
    this.name = name;
    this.extension = extension;
  }

  public String getExtension() {
    return extension;
  }

  public Exporter newExporter() {
    try {
      // Needs an accessible no-argument constructor.
      return (Exporter) exporterClass.newInstance();
    } catch (Exception e) {
      // Any failure becomes an IllegalStateException; the cause appears only in the message text.
      throw new IllegalStateException("Cannot create exporter " + exporterClass.getName() + ": " + e);
    }
  }

  public boolean equals(Object o) {
    // Only extensions are compared, so entries with the same extension are equal whatever their
    // class or name. A null extension throws.
    return o instanceof ExporterEntry && ((ExporterEntry) o).extension.equals(extension);
  }

  public int hashCode() {
    // Matches equals: hashed on the extension alone.
    return extension.hashCode();
  }

  public String toString() {
    // The name is what lists show for this entry.
    return name;
  }
}
