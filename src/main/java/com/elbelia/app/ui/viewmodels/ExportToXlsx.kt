package com.elbelia.app.ui.viewmodels

import org.apache.poi.xssf.usermodel.XSSFWorkbook

// ---------------------------------------------------------
// EXPORTAR PARA XLSX — salva o arquivo na pasta Downloads
// ---------------------------------------------------------
internal suspend fun RealMapViewModel.exportToXlsx(context: android.content.Context): Boolean {
    return try {
        val allStops = _state.value.displayedStops

        // ✅ Filtra stops com ADD na sequência
        val stopsParaExportacao = allStops.filter { !it.sequence.uppercase().contains("ADD") }
        // Nothing left to export, so it returns false before any workbook or file is created.
        if (stopsParaExportacao.isEmpty()) return false

        val workbook = XSSFWorkbook()
        val sheet = workbook.createSheet("Sheet1")

        // Cabeçalho
        val headers = listOf(
            "Sequence", "Zipcode", "Destination Address",
            "Complemento", "Bairro", "Latitude", "Longitude"
        )
        // Row 0 holds the headers, so data rows start at index + 1, and the cell order must match
        // the headers list.
        val headerRow = sheet.createRow(0)
        headers.forEachIndexed { i, header ->
            val cell = headerRow.createCell(i)
            cell.setCellValue(header)
        }

        // Dados — exporta apenas stops NORMAIS (sem ADD na sequência)
        stopsParaExportacao.forEachIndexed { index, stop ->
            val row = sheet.createRow(index + 1)
            row.createCell(0).setCellValue(stop.sequence)
            row.createCell(1).setCellValue(stop.zipcode)
            row.createCell(2).setCellValue(stop.address)
            row.createCell(3).setCellValue(stop.complement)
            row.createCell(4).setCellValue(stop.neighborhood)
            // Coordinates go into text cells, not numeric ones.
            row.createCell(5).setCellValue(stop.latitude.toString())
            row.createCell(6).setCellValue(stop.longitude.toString())
        }

        // Nome do arquivo com data
        val fileName = "MB_Rota_${java.text.SimpleDateFormat(
            "ddMM_HHmm", java.util.Locale.getDefault()
        ).format(java.util.Date())}.xlsx"

        // Android 10 (Q) under scoped storage writes through MediaStore Downloads. Other versions
        // write the file straight into the public Downloads folder, where the route files are
        // listed (direct paths there are allowed again from Android 11).
        val outputStream = if (android.os.Build.VERSION.SDK_INT == android.os.Build.VERSION_CODES.Q &&
            !android.os.Environment.isExternalStorageLegacy()) {
            val values = android.content.ContentValues().apply {
                put(android.provider.MediaStore.MediaColumns.DISPLAY_NAME, fileName)
                put(android.provider.MediaStore.MediaColumns.MIME_TYPE,
                    "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet")
            }
            val resolver = context.contentResolver
            // If the insert gives no uri, the whole export returns false.
            val uri = resolver.insert(android.provider.MediaStore.Downloads.EXTERNAL_CONTENT_URI, values)
                ?: return false
            resolver.openOutputStream(uri)
        } else {
            @Suppress("DEPRECATION")
            val dir = android.os.Environment.getExternalStoragePublicDirectory(
                android.os.Environment.DIRECTORY_DOWNLOADS
            )
            dir.mkdirs()
            java.io.FileOutputStream(java.io.File(dir, fileName))
        }

        outputStream?.use { workbook.write(it) }
        workbook.close()

        println("✅ xlsx exportado: $fileName")
        true
    } catch (e: Exception) {
        println("❌ Erro ao exportar xlsx: $e")
        false
    }
}
