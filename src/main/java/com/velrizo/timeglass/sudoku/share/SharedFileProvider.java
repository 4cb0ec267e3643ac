package com.velrizo.timeglass.sudoku.share;

import androidx.core.content.FileProvider;

public class SharedFileProvider extends FileProvider {
}
